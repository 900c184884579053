package sh.bowen.spoofmy.data

/** Where the iPhone should appear. wireName is how the relay spells each mode. */
enum class AppMode(val wireName: String) {
    LIVE("live"),
    MANUAL("manual"),
    OFF("off"),
}
