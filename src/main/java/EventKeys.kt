/**
 * Holds compile-time string constants whose values spell the same as their names, so callers can
 * name event keys by reference instead of by literal. Keys that differ only by case or separators,
 * such as appName, App_name, Category_name and category_name, are separate constants with separate
 * values. Any key-matching code will therefore treat them as different keys.
 */
internal object EventKeys {
    /**
     * Marked internal, so only this module can see it, while unmarked members such as App_name are
     * public.
     */
    internal const val appName = "appName"
    const val App_name = "App_name"
    internal const val categoryName = "categoryName"
    const val Category_name = "Category_name"
    const val category_name = "category_name"
    const val appPackageName = "appPackageName"
    const val origin = "origin"
    const val card_position = "card_position"
    const val Card_Position = "Card_Position"
    const val card_category = "card_category"
    const val SortOrder = "SortOrder"
    const val time = "time"
    const val Card_name = "Card_name"
    const val partner_name = "partner_name"
    /**
     * Description and description differ only in case and stay two distinct keys.
     */
    const val Description = "Description"
    const val description = "description"
    const val appCount = "appCount"
    const val Recommended_app_name = "Recommended_app_name"
    const val recommended_app_name = "recommended_app_name"
    const val NumberOfApps = "NumberOfApps"
    const val link_url = "link_url"

    /**
     * Members from here through Folder_Publisher_ID are internal; the members after them are
     * public again.
     */
    internal const val pageName = "pageName"
    internal const val state = "state"
    internal const val flow = "flow"
    internal const val chosenLink = "chosenLink"
    internal const val playstoreUrl = "playstoreUrl"
    internal const val webUrl = "webUrl"
    internal const val page_no = "page_no"
    internal const val Folder_Publisher_ID = "Folder_Publisher_ID"
    const val message = "message"
    const val cta_copy = "cta_copy"
    const val tooltip = "tooltip"
    const val genre_name_from = "genre_name_from"
    const val genre_name = "genre_name"
    const val genre_name_to = "genre_name_to"
    const val pageNumber = "pageNumber"
    const val swipe_motion = "swipe_motion"
}
