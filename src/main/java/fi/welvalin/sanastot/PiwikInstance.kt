/*
 * Reports user actions on materials, units and sections to a Piwik analytics server, or only logs
 * them when tracking is off. The tracker is built once, when the object is first touched. Each
 * public method hands a TrackHelper chain to withTracker, which runs it only if that tracker
 * exists. Every event stores id and title pairs as visit variables in numbered slots, then sends
 * an event in the shared interaction category, named after the action.
 */
package fi.welvalin.sanastot

import fi.welvalin.sanastot.model.pojo.Material
import fi.welvalin.sanastot.model.pojo.Section
import fi.welvalin.sanastot.model.pojo.Unit
import pro.piwik.sdk.Piwik
import pro.piwik.sdk.Tracker
import pro.piwik.sdk.TrackerConfig
import pro.piwik.sdk.extra.TrackHelper
import timber.log.Timber

object PiwikInstance {

    /**
     * Tracking is on only when the build enables it and both the site id and the server url are
     * non-empty; otherwise tracker stays null and every event is just logged.
     */
    private val enableTracking get() = BuildConfig.ENABLE_TRACKING && BuildConfig.PIWIK_SITE_ID.isNotEmpty() && BuildConfig.PIWIK_URL.isNotEmpty()

    /**
     * Created during object initialization, so the first call to any method here needs the
     * application context from App to be ready; it stays null when tracking is disabled.
     */
    private val tracker = if (enableTracking) {
         Piwik.getInstance(App.getContext())
                .newTracker(
                        TrackerConfig.createDefault(
                                // You can use http or https for url
                                BuildConfig.PIWIK_URL,
                                // Piwik site id
                                BuildConfig.PIWIK_SITE_ID
                        )
                )
    } else null

    /**
     * Because fn returns kotlin.Unit, which is non-null, let never yields null when a tracker
     * exists, so the elvis branch logs only when tracker is null; name is used only in that log
     * line.
     */
    private fun withTracker(name: String, fn: (Tracker) -> kotlin.Unit) {
        tracker?.let {
            fn(it)
        } ?: Timber.d("Didn't track '$name'")
    }

    fun materialDownloaded(material: Material) {
        withTracker("download material") { tracker ->
            TrackHelper.track()
                    .visitVariables(DOWNLOAD_MATERIAL_ID_INDEX, MATERIAL_ID, material.materialId)
                    .visitVariables(DOWNLOAD_MATERIAL_TITLE_INDEX, MATERIAL_TITLE, material.materialTitle)
                    .event(INTERACTION, DOWNLOAD_MATERIAL).with(tracker)
        }
    }

    fun materialOpened(material: Material) {
        withTracker("open material") { tracker ->
            TrackHelper.track()
                    .visitVariables(OPEN_MATERIAL_ID_INDEX, MATERIAL_ID, material.materialId)
                    .visitVariables(OPEN_MATERIAL_TITLE_INDEX, MATERIAL_TITLE, material.materialTitle)
                    .event(INTERACTION, OPEN_MATERIAL).with(tracker)
        }
    }

    /**
     * The numeric unit id is turned into a string because visit variable values are passed as text
     * here.
     */
    fun unitClicked(unit: Unit) {
        withTracker("open unit") { tracker ->
            TrackHelper.track()
                    .visitVariables(OPEN_UNIT_ID_INDEX, UNIT_ID, unit.unitId.toString())
                    .visitVariables(OPEN_UNIT_TITLE_INDEX, UNIT_TITLE, unit.unitTitle)
                    .event(INTERACTION, OPEN_UNIT).with(tracker)
        }
    }

    /**
     * Reuses the unit slots 4 and 5 and adds the section in slots 6 and 7, so one event carries
     * both.
     */
    fun sectionClicked(unit: Unit, section: Section) {
        withTracker("open section") { tracker ->
            TrackHelper.track()
                    .visitVariables(OPEN_UNIT_ID_INDEX, UNIT_ID, unit.unitId.toString())
                    .visitVariables(OPEN_UNIT_TITLE_INDEX, UNIT_TITLE, unit.unitTitle)
                    .visitVariables(OPEN_SECTION_ID_INDEX, SECTION_ID, section.sectionId.toString())
                    .visitVariables(OPEN_SECTION_TITLE_INDEX, SECTION_TITLE, section.sectionTitle)
                    .event(INTERACTION, OPEN_SECTION)
                    .with(tracker)
        }
    }


}

const val MATERIAL_ID = "material_id"
const val MATERIAL_TITLE = "material_title"
const val UNIT_ID = "unit_id"
const val UNIT_TITLE = "unit_title"
const val SECTION_ID = "section_id"
const val SECTION_TITLE = "section_title"
/**
 * These are slot indices passed to visitVariables; material and unit events reuse 4 and 5, while
 * only section events use 6 and 7.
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
