/*
 * Serializable models of the engine's JSON, grouped in holder classes by area. Property names
 * match the JSON keys or are mapped by SerialName, and defaults let missing keys decode. Notify is
 * one message of the engine's stream, whose present fields update the app's state.
 */
package com.draveno.www.ui.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

class Ipn {
    /** Backend states, sent to Flutter by their numeric value. */
    enum class State(val value: Int) {
        NoState(0),
        InUseOtherUser(1),
        NeedsLogin(2),
        NeedsMachineAuth(3),
        Stopped(4),
        Starting(5),
        Running(6);

        companion object {
            /**
             * An unknown number falls back to NoState, so 9 maps to NoState rather than failing.
             */
            fun fromInt(value: Int): State = entries.firstOrNull { it.value == value } ?: NoState
        }
    }

    /**
     * Defaults let a prefs answer that lacks keys still decode.
     */
    @Serializable
    data class Prefs(
        val ControlURL: String = "",
        val RouteAll: Boolean = false,
        val ShieldsUp: Boolean = false,
        val ExitNodeID: String? = null,
        val ExitNodeAllowLANAccess: Boolean = false,
        val WantRunning: Boolean = false,
        val LoggedOut: Boolean = false,
    )

    @Serializable
    data class EngineStatus(
        val RBytes: Long = 0,
        val WBytes: Long = 0,
        val NumLive: Int = 0,
    )

    /**
     * Only Name is required; missing sizes decode as zero.
     */
    @Serializable
    data class PartialFile(
        val Name: String,
        val DeclaredSize: Long = 0,
        val Received: Long = 0,
        val Done: Boolean = false,
    )

    /**
     * ID and Name are required; the other keys default.
     */
    @Serializable
    data class OutgoingFile(
        val ID: String,
        val Name: String,
        val PeerID: String = "",
        val DeclaredSize: Long = 0,
        val Sent: Long = 0,
        val Finished: Boolean = false,
    )

    /** One message of the engine's notification stream; only the present fields are set. */
    @Serializable
    data class Notify(
        val Version: String? = null,
        val ErrMessage: String? = null,
        val State: Int? = null,
        val Prefs: Prefs? = null,
        val NetMap: Netmap.NetworkMap? = null,
        val Engine: EngineStatus? = null,
        val BrowseToURL: String? = null,
        val Health: Health.State? = null,
        val FilesWaiting: Empty.Message? = null,
        val IncomingFiles: List<PartialFile>? = null,
        val OutgoingFiles: List<OutgoingFile>? = null,
    )

    /**
     * Only id must be present; a missing name decodes as empty and displayName as null.
     */
    @Serializable
    data class ExternalLoginNetwork(
        val id: String,
        val name: String = "",
        val displayName: String? = null,
        val disabled: Boolean = false,
        val lastUsed: Boolean = false,
    )

    /**
     * An answer without networks decodes as an empty list rather than an error.
     */
    @Serializable
    data class ExternalLoginOptionsResponse(val networks: List<ExternalLoginNetwork> = emptyList())
}

class IpnLocal {
    /**
     * SerialName maps the engine's capitalized keys onto camelCase properties; ID is the only
     * required field.
     */
    @Serializable
    data class LoginProfile(
        val ID: String,
        @SerialName("Name") val name: String = "",
        @SerialName("NetworkProfile") val networkProfile: NetworkProfile? = null,
    )

    @Serializable
    data class NetworkProfile(val DomainName: String? = null) {
        /**
         * Returns DomainName unchanged, null when it is absent.
         */
        fun tailnetNameForDisplay(): String? = DomainName
    }
}

class Netmap {
    @Serializable
    data class NetworkMap(
        val Domain: String = "",
        val SelfNode: Node? = null,
        val Peers: List<Node>? = null,
    )

    /**
     * Node IDs are numbers, unlike the string IDs of files and profiles.
     */
    @Serializable
    data class Node(val ID: Long, val Name: String = "", val Addresses: List<String>? = null)
}

class Health {
    /**
     * The constants are lowercase so they match the JSON values directly.
     */
    @Serializable
    enum class Severity { high, medium, low }

    @Serializable
    data class UnhealthyState(
        @SerialName("WarnableCode") val code: String,
        @SerialName("Severity") val severity: Severity,
        @SerialName("Title") val title: String,
        @SerialName("Text") val text: String,
        @SerialName("Args") val args: Map<String, String>? = null,
        @SerialName("ImpactsConnectivity") val impactsConnectivity: Boolean = false,
    )

    /**
     * Warning values are nullable, so a code may be present with a null warning.
     */
    @Serializable
    data class State(val Warnings: Map<String, UnhealthyState?>? = null)
}

class Empty {
    /**
     * Has no fields; only its presence in a notification carries meaning.
     */
    @Serializable
    class Message
}
