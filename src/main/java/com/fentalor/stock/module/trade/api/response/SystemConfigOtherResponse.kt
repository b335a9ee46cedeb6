/*
 * Models a keyed server config made of sections, each with a type, a name, a show flag and a list
 * of links. MoreFunction entries implement ISortIconLabel, so a sortable icon grid can hold them.
 * findMoreFunctionSection picks the first section whose type is "more", and gives null when
 * sections is null or no section matches.
 */
package com.fentalor.stock.module.trade.api.response

import com.fentalor.stock.bean.ISortIconLabel

/**
 * A config of the server by its key (GNPZ: the function grid), in sections of links.
 */
class SystemConfigOtherResponse {
    var key: String? = null
    var sections: List<Section>? = null

    class Section {
        /**
         * "more" for the functions the server adds to the grid.
         */
        var type: String? = null
        var sectionName: String = ""
        var isShow: Boolean = false
        var linkList: List<MoreFunction>? = null
    }

    /**
     * A function the server adds: its key, name, icon and the page it opens.
     */
    class MoreFunction : ISortIconLabel {
        var key: String? = null
        var name: String? = null
        var icon: String? = null
        var url: String? = null
        var isShow: Boolean = false
        /**
         * Marked transient, so serializers that honour the modifier skip it. It starts at 0 and
         * changes only through setSortPosition.
         */
        @Transient
        private var sortPosition: Int = 0

        /**
         * A missing key gives "" as the item id, so all entries without a key share that id.
         */
        override fun getItemId(): String = key ?: ""

        override fun getSortPosition(): Int = sortPosition

        override fun setSortPosition(position: Int) {
            sortPosition = position
        }
    }
}

/**
 * The config's section of server functions, or null.
 */
fun findMoreFunctionSection(config: SystemConfigOtherResponse): SystemConfigOtherResponse.Section? =
    config.sections?.firstOrNull { it.type == "more" }
