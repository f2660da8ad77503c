/*
 * Names parameter keys whose string values can differ from the constant names, for example
 * description holds Description.
 */
package com.inmobi.utilmodule.constants

internal object EventParamKeys {

    internal const val appName = "appName"
    internal const val categoryName = "categoryName"
    internal const val description = "Description"
    internal const val cardPosition = "card_position"
    internal const val partnerName = "partner_name"
    internal const val category = "Category"
    /**
     * This value contains a hyphen, unlike every other key in this object.
     */
    internal const val subCategory = "Sub-category"
    internal const val brandName = "Brand_Name"
    internal const val sortOrder = "SortOrder"
    internal const val pageNumber = "pageNumber"
    internal const val appPositionOnCard = "appPositionOnCard"



}
