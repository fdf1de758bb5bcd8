/*
 * Maps subject kinds to stored integer codes and string names, falling back to Language for
 * unknown or null input.
 */
package fi.welvalin.sanastot.model

enum class SubjectType(val code: Int, val nameParam: String) {

    Language(0, "language"),
    Academic(1, "academic");

    companion object {
        fun fromCode(code: Int) = values().find { it.code == code } ?: Language

        fun fromString(name: String?) = values().find { it.nameParam == name } ?: Language
    }
}
