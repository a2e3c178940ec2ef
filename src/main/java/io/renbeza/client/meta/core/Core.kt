package io.renbeza.client.meta.core

import android.app.Application
import android.content.ComponentName
import android.content.pm.ApplicationInfo
import android.os.Build
import io.renbeza.client.Privilege
import io.renbeza.client.Privileges
import io.renbeza.client.RenbezaTarget
import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.domain.DiscoveryEnvironment
import io.renbeza.client.domain.IntegratorEnvironment
import io.renbeza.client.meta.info.ClientVersion
import io.renbeza.client.meta.protocol.Protocol
import io.renbeza.client.meta.bundle.ProtocolVersions

/** Marker of an outcome of a binding. */
interface Outcome

/** Something that belongs to a process binding. */
interface Scoped { fun getProcess(): ProcessRef }

/** The binding of a client to the Renbeza app: intent namespace, and the apps that may serve it. */
class ProcessRef(val namespace: String, val info: Info, val target: RenbezaTarget, val apps: List<RenbezaTargetApp>) {
    class Info(val root: String) { override fun toString() = root }
    override fun toString() = "$namespace[$info]"
}

/** Version and identity of the client library and the app that embeds it. */
class AppDescriptor(val version: ClientVersion, val appPackage: String, val appId: String?, val appName: String?, val appVersion: String?,
                    val versionCode: Long, val buildNumber: Long, val isReleaseBuild: Boolean, val flavor: String?, val buildType: String?,
                    val buildTime: Long?, val sdkName: String, val sdkVersion: String) {
    fun version(): ClientVersion = version

    companion object {
        @JvmField val VERSION = ClientVersion(1, 6, "1.6.0", 0)

        fun of(application: Application): AppDescriptor {
            val info = runCatching { application.packageManager.getPackageInfo(application.packageName, 0) }.getOrNull()
            val code = info?.let { if (Build.VERSION.SDK_INT >= 28) it.longVersionCode else it.versionCode.toLong() } ?: 0L
            val debuggable = application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
            return AppDescriptor(VERSION, application.packageName, application.packageName,
                    application.applicationInfo.loadLabel(application.packageManager).toString(), info?.versionName, code, code,
                    !debuggable, null, if (debuggable) "debug" else "release", info?.lastUpdateTime, "renbeza-client", VERSION.toString())
        }
    }
}

/** Identity of the connected Renbeza app. */
class ClientDescriptor(val version: ClientVersion, val build: String?, val sdkName: String, val sdkVersion: String, val patch: Int,
                       val buildTime: Long?, val packageName: String, val appId: String?, val appName: String, val appVersion: String,
                       val targetApp: RenbezaTargetApp) {
    fun version(): ClientVersion = version

    companion object {
        /** Used until the Renbeza app describes itself. */
        val UNKNOWN = ClientDescriptor(AppDescriptor.VERSION, null, "N/A", "N/A", 0, null, RenbezaTargetApp.HOST_PACKAGE, null, "N/A", "N/A",
                RenbezaTargetApp(RenbezaTargetApp.HOST_PACKAGE, RenbezaTarget.ANY))
    }
}

/** Resolves which activities the Renbeza app may switch back to. */
class PackageResolver(private val application: Application) {
    fun canResume(activity: ComponentName) = activity.packageName == application.packageName
}

object DefaultPrivileges {
    /** Privileges assumed when the Renbeza app sends none. */
    fun forProtocol(protocol: Protocol): List<Privilege> = listOfNotNull(
            Privileges.PURCHASE, Privileges.PURCHASE_LATE_AMOUNT, Privileges.REFUND, Privileges.REFUND_LATE_AMOUNT,
            Privileges.GET_TRANSACTIONS, Privileges.CANCELLATION,
            Privileges.LOGIN.takeIf { protocol >= ProtocolVersions.loginPrivilege() })
}

object Environments {
    /** The code an environment is sent with, e.g. "2" for Java. */
    fun code(environment: IntegratorEnvironment): String = when (environment) {
        is IntegratorEnvironment.KotlinEnvironment -> "1"
        is IntegratorEnvironment.JavaEnvironment -> "2"
        is IntegratorEnvironment.MauiEnvironment -> "3"
        is IntegratorEnvironment.XamarinEnvironment -> "4"
        is DiscoveryEnvironment -> "5"
        else -> "0"
    }
}

/** Marks what the current thread is doing, for diagnostics. */
object ThreadScheduler {
    private val current = ThreadLocal<String>()
    /** Returns the previous mark, to be restored with [mark]. */
    fun mark(name: String, state: String): String = (current.get() ?: "").also { current.set("$state:$name") }
    fun mark(previous: String?) = current.set(previous?.takeIf { it.isNotEmpty() })
}

fun describeIdentity(value: Any): String = "$value@${Integer.toHexString(System.identityHashCode(value))}"

fun describeState(prefix: String, name: String, args: Array<Any?>, disposed: Boolean): String =
        "$prefix$name${args.joinToString(",", "[", "]")}${if (disposed) "!" else ""}"
