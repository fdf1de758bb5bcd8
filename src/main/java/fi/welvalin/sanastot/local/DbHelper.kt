/*
 * Builds a Material from the row the given cursor currently points at, so the caller must position
 * the cursor first. Each column is found by name with getColumnIndexOrThrow, which throws
 * IllegalArgumentException if the query did not select that column.
 */
package fi.welvalin.sanastot.local

import android.database.Cursor
import fi.welvalin.sanastot.model.SubjectType
import fi.welvalin.sanastot.model.pojo.Material

object DbHelper {

    fun cursorToMaterial(cursor: Cursor): Material {

        return Material().apply {
            materialId = cursor.getString(cursor.getColumnIndexOrThrow("_id"))
            version = cursor.getString(cursor.getColumnIndexOrThrow("version"))
            primaryColor = cursor.getString(cursor.getColumnIndexOrThrow("primaryColor"))
            language = cursor.getString(cursor.getColumnIndexOrThrow("language"))
            bundleId = cursor.getString(cursor.getColumnIndexOrThrow("bundleId"))
            bundleTitle = cursor.getString(cursor.getColumnIndexOrThrow("bundleTitle"))
            materialTitle = cursor.getString(cursor.getColumnIndexOrThrow("materialTitle"))
            productId = cursor.getString(cursor.getColumnIndexOrThrow("productId"))
            coverImage = cursor.getString(cursor.getColumnIndexOrThrow("coverImage"))
            updatedAt = cursor.getString(cursor.getColumnIndexOrThrow("updatedAt"))
            createdAt = cursor.getString(cursor.getColumnIndexOrThrow("createdAt"))
            // Integer flags become booleans: any value above zero is true, so 0 or a negative
            // value gives false.
            isHidden = cursor.getInt(cursor.getColumnIndexOrThrow("hidden")) > 0
            state = cursor.getString(cursor.getColumnIndexOrThrow("state"))
            // A code with no matching SubjectType falls back to Language inside fromCode.
            subjectType = SubjectType.fromCode(cursor.getInt(cursor.getColumnIndexOrThrow("academicSubject")))
            isUpToDate = cursor.getInt(cursor.getColumnIndexOrThrow("upToDate")) > 0
        }
    }
}
