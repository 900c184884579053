package sh.bowen.spoofmy.data

/** The relay's report of what it last sent to the iPhone and whether the iPhone follows it. */
data class RelaySnapshot(
    val mode: AppMode?,
    val latitude: Double?,
    val longitude: Double?,
    val inSync: Boolean,
    val applied: Boolean?,
    val error: String?,
    val iphoneConnected: Boolean?,
)
