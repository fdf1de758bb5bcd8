package fi.welvalin.sanastot

const val MATERIAL_ID = "material_id"
const val MATERIAL_TITLE = "material_title"
const val UNIT_ID = "unit_id"
const val UNIT_TITLE = "unit_title"
const val SECTION_ID = "section_id"
const val SECTION_TITLE = "section_title"
/**
 * Visit variable slots: material and unit events share 4 and 5, and only section events add 6 and
 * 7.
 */
const val DOWNLOAD_MATERIAL_ID_INDEX = 4
const val DOWNLOAD_MATERIAL_TITLE_INDEX = 5
const val OPEN_MATERIAL_ID_INDEX = 4
const val OPEN_MATERIAL_TITLE_INDEX = 5
const val OPEN_UNIT_ID_INDEX = 4
const val OPEN_UNIT_TITLE_INDEX = 5
const val OPEN_SECTION_ID_INDEX = 6
const val OPEN_SECTION_TITLE_INDEX = 7

const val INTERACTION = "interaction"
const val DOWNLOAD_MATERIAL = "download_material"
const val OPEN_MATERIAL = "open_material"
const val OPEN_UNIT = "open_unit"
const val OPEN_SECTION = "open_section"
