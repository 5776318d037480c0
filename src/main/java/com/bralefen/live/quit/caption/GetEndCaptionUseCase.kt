package com.bralefen.live.quit.caption

/**
 * Turns the captions the server sent into the groups the caption view scrolls: each group keeps
 * its title picture, and its names are set NAMES_PER_LINE to a line.
 */
class GetEndCaptionUseCase {

    companion object {
        const val NAMES_PER_LINE = 3
        private const val SEPARATOR = "    "

        fun toCaptionGroups(entity: EndCaptionEntity): MutableList<CaptionGroup> {
            val groups = ArrayList<CaptionGroup>()
            for (source in entity.list ?: emptyList<EndCaptionEntity.Group>()) {
                val names = source?.names ?: continue
                if (names.isEmpty()) {
                    continue
                }
                val group = CaptionGroup()
                group.titleImg = source.title_img
                names.chunked(NAMES_PER_LINE).forEach { group.items.add(it.joinToString(SEPARATOR)) }
                groups.add(group)
            }
            return groups
        }
    }
}
