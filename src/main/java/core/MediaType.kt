package core

import java.io.Serializable

/** What a gallery lists; passed between screens as a Serializable intent extra. */
enum class MediaType : Serializable {
    IMAGE,
    VIDEO,
}
