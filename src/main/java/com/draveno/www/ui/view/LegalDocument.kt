/*
 * Maps each legal document to its route, title string resource and bundled HTML asset path.
 */
package com.draveno.www.ui.view

import com.draveno.www.R

enum class LegalDocument(
    val route: String,
    val titleRes: Int,
    val assetPath: String,
) {
    Privacy("privacy", titleRes = R.string.privacy_policy, assetPath = "legal/privacy.html"),
    Terms("terms", titleRes = R.string.terms_of_service, assetPath = "legal/terms.html"),
    ;

    companion object {
        /**
         * Any route with no match, such as null or "faq", falls back to Privacy instead of
         * failing.
         */
        fun fromRoute(route: String?): LegalDocument =
            entries.firstOrNull { it.route == route } ?: Privacy
    }
}
