/*
 * Converts between PersistableBundle payloads and the client's request, descriptor, session, time
 * and request-type objects, using the log and client of the BundleMapper it is given. writeRequest
 * fills one outbound bundle with session, client, header, time, resume and request sections, and
 * the private client and header helpers build two of them. The readers go the other way. A null or
 * empty input gives null, except readSession with forceRead, and every reader catches any
 * Throwable and returns null. readSession parses each list field element by element and
 * substitutes a default where a field is missing or yields nothing. Each substitution sets a bit
 * in the flags handed to Capabilities.
 */
package io.renbeza.client.meta.bundle

import android.content.ComponentName
import android.os.PersistableBundle
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.Privilege
import io.renbeza.client.Privileges
import io.renbeza.client.RenbezaTarget
import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.domain.Country
import io.renbeza.client.domain.Currencies
import io.renbeza.client.domain.Scheme
import io.renbeza.client.meta.callback.ActionQueue
import io.renbeza.client.meta.core.AppDescriptor
import io.renbeza.client.meta.callback.CallbackRequest
import io.renbeza.client.meta.callback.Capabilities
import io.renbeza.client.meta.core.ClientDescriptor
import io.renbeza.client.meta.core.DefaultPrivileges
import io.renbeza.client.meta.core.Environments
import io.renbeza.client.meta.callback.PrivilegeRules
import io.renbeza.client.meta.callback.RequestOptionsImpl
import io.renbeza.client.meta.info.ClientVersion
import io.renbeza.client.meta.info.ElapsedTime
import io.renbeza.client.meta.h.Logger2
import io.renbeza.client.meta.merchant.Merchants
import io.renbeza.client.meta.protocol.BundleException
import io.renbeza.client.meta.protocol.BundleReader
import io.renbeza.client.meta.protocol.Completeness
import io.renbeza.client.meta.protocol.ListOrder
import io.renbeza.client.meta.protocol.PagedList
import io.renbeza.client.meta.protocol.Protocol
import io.renbeza.client.meta.protocol.RequestId
import io.renbeza.client.meta.protocol.RequestIds
import io.renbeza.client.meta.request.KnownRequests
import io.renbeza.client.meta.request.RequestType
import io.renbeza.client.meta.request.keys.BundleKeys
import io.renbeza.client.meta.request.keys.ListKeys
import io.renbeza.client.transaction.TippingVariant
import java.util.ArrayList
import java.util.Currency
import java.util.LinkedHashSet
import java.util.Locale

internal object BundleMapperDefaults {

    @JvmStatic
    fun writeRequest(mapper: BundleMapper, sessionId: String?, requestId: RequestId?, request: CallbackRequest?, options: RequestOptionsImpl?, requestType: RequestType, bundle: PersistableBundle, protocol: Protocol): PersistableBundle {
        val clientManager = mapper.client.clientManager
        // With no session id the SESSION key is given null instead of a section. A section, when
        // written, carries the id and the client log's level.
        BundleReader.put(bundle, BundleKeys.SESSION, if (sessionId == null) null else PersistableBundle().also {
            BundleReader.put(it, BundleKeys.Session.ID, sessionId)
            BundleReader.put(it, BundleKeys.Session.LOG, mapper.client.log.level)
        })
        BundleReader.put(bundle, BundleKeys.CLIENT, client(clientManager.descriptor, protocol))
        BundleReader.put(bundle, BundleKeys.HEADER, header(clientManager, protocol))
        // A resume target is taken only from options that are present and not defaulted. It is
        // dropped again when the package resolver says it cannot be resumed.
        var resumeActivity: ComponentName? = if (options?.defaulted == true || options == null) null else options.activityToResume
        if (resumeActivity != null && !clientManager.packageResolver.canResume(resumeActivity)) {
            resumeActivity = null
        }
        BundleReader.put(bundle, BundleKeys.TIME, PersistableBundle().also { BundleReader.put(it, BundleKeys.Time.NOW, System.currentTimeMillis()) })
        BundleReader.put(bundle, BundleKeys.RESUME, PersistableBundle().also {
            BundleReader.put(it, BundleKeys.Resume.PACKAGE, clientManager.descriptor.appPackage)
            BundleReader.put(it, BundleKeys.Resume.CLASS_NAME, resumeActivity?.className)
            BundleReader.put(it, BundleKeys.Resume.PACKAGE_NAME, resumeActivity?.packageName)
            // The token is written only next to a kept resume target. When the target was dropped
            // above, the token is sent as null even if options has one.
            BundleReader.put(it, BundleKeys.Resume.TOKEN, if (resumeActivity == null || options == null) null else options.token)
        })

        var compatibility = options?.compatibility
        // Example: FULL compatibility on a request of the legacy kind, sent with a protocol older
        // than supportabilityFallback(), is replaced by options.supportability. Any other
        // combination keeps options.compatibility as given, null included.
        if (compatibility == ClientCompatibility.FULL && protocol < ProtocolVersions.supportabilityFallback() && requestId?.kind == KnownRequests.legacyKind) {
            compatibility = options?.supportability
        }

        BundleReader.put(bundle, BundleKeys.REQUEST, PersistableBundle().also {
            // The id is rebuilt with the mapped compatibility before any of its fields are
            // written, so every id field below reflects the choice made above. With no request id,
            // none of these fields is written.
            val compatibleId = requestId?.withCompatibility(CompatibilityMapping.map(compatibility))
            if (compatibleId != null) {
                BundleReader.put(it, BundleKeys.Request.ID, compatibleId.value)
                BundleReader.put(it, BundleKeys.Request.KIND, compatibleId.kind?.let { kind -> RequestIds.intVal(kind) })
                BundleReader.put(it, BundleKeys.Request.DATA, BundleReader.put(compatibleId))
                BundleReader.put(it, BundleKeys.Request.FLAGS, compatibleId.flags)
                BundleReader.put(it, BundleKeys.Request.STATE, compatibleId.state)
                // The mode is converted for the target protocol instead of being sent as stored on
                // the id.
                BundleReader.put(it, BundleKeys.Request.MODE, RequestIds.toProtocol(compatibleId.mode, protocol))
                BundleReader.put(it, BundleKeys.Request.EXTRA, compatibleId.extra)
                BundleReader.put(it, BundleKeys.Request.TAG, compatibleId.tag)
                BundleReader.put(it, BundleKeys.Request.COMPLETENESS, compatibleId.completeness?.name)
            }
            // Written after the id block. The request's own tag is preferred, and the id's tag is
            // used only when the request has none.
            BundleReader.put(it, BundleKeys.Request.TAG, request?.tag ?: compatibleId?.tag)
            BundleReader.put(it, BundleKeys.Request.TYPE, requestType.toString())
            BundleReader.put(it, BundleKeys.Request.POS_LOCALE, options?.posLocale?.toLanguageTag())
            BundleReader.put(it, BundleKeys.Request.LOCALE, options?.locale?.toLanguageTag())
            // True only when the request has a processing object with a non-null action. A request
            // whose processing has no action is sent as false.
            BundleReader.put(it, BundleKeys.Request.PROCESSING, request?.processing?.action != null)
            BundleReader.put(it, BundleKeys.Request.LOCK, PrivilegeRules.isLocked(clientManager.privileges, request))
            BundleReader.put(it, BundleKeys.Request.SWITCH_BACK_TIMEOUT, options?.switchBackTimeout)
        })
        return bundle
    }

    @JvmStatic
    fun readDescriptor(mapper: BundleMapper, bundle: PersistableBundle?, protocol: Protocol, packageName: String, targetApp: RenbezaTargetApp): ClientDescriptor? {
        val log: Logger2? = mapper.log
        var clientDescriptor: ClientDescriptor? = null
        if (bundle != null && !bundle.isEmpty()) {
            try {
                val version = ClientVersion(
                        BundleReader.get<Number>(bundle, BundleKeys.Descriptor.MAJOR, protocol).toInt(),
                        BundleReader.get<Number>(bundle, BundleKeys.Descriptor.MINOR, protocol).toInt(),
                        BundleReader.get(bundle, BundleKeys.Descriptor.VERSION_NAME, protocol),
                        BundleReader.get<Number>(bundle, BundleKeys.Descriptor.PATCH, protocol).toInt()
                )
                // The target name is matched case-insensitively against PRODUCTION, SANDBOX and
                // ANY, and any other name is ignored. A recognised target that differs from
                // targetApp's gives a copy of targetApp with that target, keeping its name and
                // variant. A matching or unknown target gives null.
                val targetName: String? = BundleReader.get(bundle, BundleKeys.Descriptor.TARGET)
                val actualApp = if (targetName != null) {
                    val target = when {
                        "PRODUCTION".equals(targetName, ignoreCase = true) -> RenbezaTarget.PRODUCTION
                        "SANDBOX".equals(targetName, ignoreCase = true) -> RenbezaTarget.SANDBOX
                        "ANY".equals(targetName, ignoreCase = true) -> RenbezaTarget.ANY
                        else -> null
                    }
                    if (target != null && target != targetApp.target) RenbezaTargetApp(targetApp.name, target, targetApp.variant) else null
                } else {
                    null
                }
                if (actualApp != null) {
                    // resolved is true when the reported target compares greater than the expected
                    // one. It selects level 4 and the resolved wording; otherwise level 6 and the
                    // mismatch wording are used.
                    val resolved = actualApp.target > targetApp.target
                    val level = if (resolved) 4 else 6
                    val targetLog = mapper.log
                    if (targetLog != null && targetLog.isLoggable(level)) {
                        // Building the message is guarded, so a formatting failure skips the log
                        // line instead of aborting the descriptor read.
                        val message = try {
                            targetLog.message("Actual target for connected Renbeza app %s: %s -> %s",
                                    if (resolved) "resolved" else "mismatch, integrator uses incorrect target (app)", targetApp, actualApp)
                        } catch (error: Throwable) {
                            null
                        }
                        if (message != null) {
                            targetLog.write(targetLog.tag, level, message)
                        }
                    }
                }
                val buildTime: Long? = BundleReader.get(bundle, BundleKeys.Descriptor.BUILD_TIME)
                val build: String? = BundleReader.get(bundle, BundleKeys.Descriptor.BUILD)
                val sdkName: String = BundleReader.get(bundle, BundleKeys.Descriptor.SDK_NAME, protocol)
                val sdkVersion: String = BundleReader.get(bundle, BundleKeys.Descriptor.SDK_VERSION, protocol)
                val patch = BundleReader.get<Number>(bundle, BundleKeys.Descriptor.PATCH, protocol).toInt()
                val appName: String = BundleReader.get(bundle, BundleKeys.Descriptor.APP_NAME, protocol)
                val appVersion: String = BundleReader.get(bundle, BundleKeys.Descriptor.APP_VERSION, protocol)
                val appId: String? = BundleReader.get(bundle, BundleKeys.Descriptor.APP_ID)
                // When no differing target was reported, actualApp is null and targetApp is stored
                // unchanged.
                clientDescriptor = ClientDescriptor(version, build, sdkName, sdkVersion, patch, buildTime, packageName, appId, appName, appVersion, actualApp ?: targetApp)
            } catch (error: Throwable) {
                log?.log(6, error, "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s", bundle, error)
            }
        }
        return clientDescriptor
    }

    @JvmStatic
    fun readSession(mapper: BundleMapper, bundle: PersistableBundle?, id: String?, descriptor: ClientDescriptor?, forceRead: Boolean, protocol: Protocol): Capabilities? {
        val session = if (bundle != null && !bundle.isEmpty()) {
            bundle
        } else {
            if (!forceRead) return null
            PersistableBundle()
        }
        return try {
            // These three settings are optional and go to Capabilities exactly as read, null
            // included.
            val restricted: Boolean? = BundleReader.get(session, BundleKeys.Config.RESTRICTED)
            val secure: Boolean? = BundleReader.get(session, BundleKeys.Config.SECURE)
            val name: String? = BundleReader.get(session, BundleKeys.Config.NAME)

            // Without a log a bad element fails the whole read; with one it is skipped and logged.
            val privilegeNames: Array<String>? = BundleReader.get(session, BundleKeys.Config.PRIVILEGES)
            val privilegeLog: Logger2? = mapper.log
            val privilegeMode = if (privilegeLog == null) Completeness.FULL else Completeness.PARTIAL
            var privileges: List<Privilege>? = null
            if (privilegeNames != null) {
                val parsed = ArrayList<Privilege>(privilegeNames.size)
                var failures = 0
                for (index in privilegeNames.indices) {
                    try {
                        // A null from readEnum drops the name without counting it; only a thrown
                        // error counts as a failure.
                        val privilege = BundleParser.readEnum(privilegeNames[index], Privilege::class.java)
                        if (privilege != null) {
                            parsed.add(privilege)
                        }
                    } catch (error: Throwable) {
                        if (privilegeMode == Completeness.FULL) {
                            throw BundleException(protocol, path = "a[$index]", cause = error)
                        }
                        failures++
                        privilegeLog?.log(5, error, "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__25bbf738d27a24bfe921d9858905d923__%d__9324f0986411cc70db9762d1e8dc6a3f__%s", privilegeNames, index, error)
                    }
                }
                // The summary line is built only when at least one element failed and level 6 is
                // loggable. If building it throws, the summary is skipped. The scheme, locale,
                // currency and tipping loops below follow the same pattern.
                if (privilegeLog != null && failures > 0 && privilegeLog.isLoggable(6)) {
                    val message = try {
                        privilegeLog.message("__bc34042c0c611ec4eb7ce33478d3748dcf66d61c46ce6edc02aed2fca2f40a67f4be456aa8c2cf067073c609ef502386__%d__f221112cc6cd2a0942615ce84c754508__%d", failures, privilegeNames.size)
                    } catch (error: Throwable) {
                        null
                    }
                    if (message != null) {
                        privilegeLog.emit(privilegeLog.tag, 6, message)
                    }
                }
                // A list in which every name failed or was dropped is treated as absent, which
                // sends it to the default below.
                if (parsed.isNotEmpty()) {
                    privileges = parsed
                }
            }

            // Each bit of flags marks a fallback taken while reading the session.
            var flags: Int
            // Example: with no usable privileges and restricted true, the result is an empty list
            // with flags 0. With restricted false or missing, the result is the protocol's default
            // privileges, and flags becomes 1.
            if (privileges == null) {
                if (restricted == true) {
                    privileges = emptyList()
                    flags = 0
                } else {
                    privileges = DefaultPrivileges.forProtocol(protocol)
                    flags = 1
                }
            } else {
                flags = 0
            }
            // Only privileges read from the bundle of an unrestricted session qualify, because
            // default privileges set flags to 1. For protocols older than loginPrivilege(),
            // holding CONFIG then also grants LOGIN.
            if (flags == 0 && protocol < ProtocolVersions.loginPrivilege() && restricted != true && privileges.contains(Privileges.CONFIG)) {
                privileges = privileges + Privileges.LOGIN
            }

            val schemesBundle: PersistableBundle? = BundleReader.get(session, BundleKeys.Config.SCHEMES)
            val schemeLog: Logger2? = mapper.log
            val schemeMode = if (schemeLog == null) Completeness.FULL else Completeness.PARTIAL
            var schemes: List<Scheme>? = null
            if (schemesBundle != null) {
                // The item count comes from an "s" entry when there is one, otherwise from the
                // bundle's key count.
                val size = BundleReader.get(schemesBundle, "s", Int::class.java) ?: schemesBundle.size()
                val pageIndex: Int? = BundleReader.get(schemesBundle, ListKeys.Paging.INDEX)
                val page = if (pageIndex == null) {
                    null
                } else {
                    val count: Int = BundleReader.get(schemesBundle, ListKeys.Paging.COUNT) ?: 0
                    val total: Int? = BundleReader.get(schemesBundle, ListKeys.Paging.TOTAL)
                    val lastValue: Boolean? = BundleReader.get(schemesBundle, ListKeys.Paging.LAST)
                    // Example: count 20 with total 20 and no LAST entry gives last true. With no
                    // total, last is false. FILTERED defaults to false and SORTED to true.
                    val last = lastValue ?: (total != null && count >= total)
                    val filteredValue: Boolean? = BundleReader.get(schemesBundle, ListKeys.Paging.FILTERED)
                    val filtered = filteredValue ?: false
                    val sortedValue: Boolean? = BundleReader.get(schemesBundle, ListKeys.Paging.SORTED)
                    val sorted = sortedValue ?: true
                    val orderIndex: Int? = BundleReader.get(schemesBundle, ListKeys.Paging.ORDER)
                    // An index outside ListOrder's values throws inside this try and leaves order
                    // null instead of failing the session.
                    val order = if (orderIndex != null) {
                        try {
                            ListOrder.values()[orderIndex]
                        } catch (error: Exception) {
                            null
                        }
                    } else {
                        null
                    }
                    PagedList.Page(pageIndex, count, total, filtered, last, order, sorted)
                }
                val parsed = ArrayList<Scheme>(size)
                var failures = 0
                for (position in 0 until size) {
                    try {
                        // Items are looked up by position. A null from readScheme skips the item
                        // without counting a failure.
                        val item: PersistableBundle? = BundleReader.get(schemesBundle, position)
                        val itemLog: Logger2? = mapper.log
                        val scheme = CompatibilityMapping.readScheme(item, protocol, itemLog)
                        if (scheme != null) {
                            parsed.add(scheme)
                        }
                    } catch (error: Throwable) {
                        if (schemeMode == Completeness.FULL) {
                            throw BundleException(protocol, schemesBundle, "[$position]", error)
                        }
                        failures++
                        schemeLog?.log(5, error, "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__25bbf738d27a24bfe921d9858905d923__%d__9324f0986411cc70db9762d1e8dc6a3f__%s", schemesBundle, position, error)
                    }
                }
                // Example: an unpaged bundle that yields no schemes becomes null and, below, an
                // empty list with bit 0x10. A paged bundle is always kept as a PagedList, even
                // when empty, and its page records the failure count.
                schemes = if (page == null) {
                    if (parsed.isEmpty()) null else parsed
                } else {
                    page.updateFailures(failures)
                    PagedList(parsed, page)
                }
                if (schemeLog != null && failures > 0 && schemeLog.isLoggable(6)) {
                    val message = try {
                        // The denominator is the page when paged, otherwise the item count used by
                        // the loop.
                        schemeLog.message("__bc34042c0c611ec4eb7ce33478d3748de8211ed98095282383fe91fb3459cddb6743e11c19235cab2c111f688ed27569__%d__f221112cc6cd2a0942615ce84c754508__%s", failures, page ?: size)
                    } catch (error: Throwable) {
                        null
                    }
                    if (message != null) {
                        schemeLog.emit(schemeLog.tag, 6, message)
                    }
                }
            }

            // Reached when the schemes bundle is missing, or when it is unpaged and produced no
            // scheme.
            if (schemes == null) {
                schemes = emptyList()
                flags = flags or 0x10
            }
            val defaultSchemeId: Int? = BundleReader.get(session, BundleKeys.Config.DEFAULT_SCHEME)
            // Resolved against the parsed schemes. An id with no matching scheme, including one
            // whose scheme failed to parse, gives no default scheme.
            val defaultScheme = if (defaultSchemeId != null) schemes.firstOrNull { it.id == defaultSchemeId } else null
            val merchant = CompatibilityMapping.readMerchant(BundleReader.get(session, BundleKeys.Config.MERCHANT), protocol, mapper.log)
            // A missing merchant sets no bit; only a merchant that Merchants reports as incomplete
            // sets 0x100.
            if (merchant != null && Merchants.isIncomplete(merchant)) {
                flags = flags or 0x100
            }

            val localeTags: Array<String>? = BundleReader.get(session, BundleKeys.Config.LOCALES)
            val localeLog: Logger2? = mapper.log
            val localeMode = if (localeLog == null) Completeness.FULL else Completeness.PARTIAL
            var locales: List<Locale>? = null
            if (localeTags != null) {
                val parsed = ArrayList<Locale>(localeTags.size)
                var failures = 0
                for (index in localeTags.indices) {
                    try {
                        val tag = localeTags[index]
                        // Tags without a country are ignored
                        val locale = try {
                            // Parse errors are swallowed here as well. Neither a countryless tag
                            // such as "da" nor an unparseable one counts toward failures, while
                            // "da-DK" is kept.
                            Locale.forLanguageTag(tag).takeIf { !it.country.isNullOrBlank() }
                        } catch (error: Exception) {
                            null
                        }
                        if (locale != null) {
                            parsed.add(locale)
                        }
                    } catch (error: Throwable) {
                        if (localeMode == Completeness.FULL) {
                            throw BundleException(protocol, path = "a[$index]", cause = error)
                        }
                        failures++
                        localeLog?.log(5, error, "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__25bbf738d27a24bfe921d9858905d923__%d__9324f0986411cc70db9762d1e8dc6a3f__%s", localeTags, index, error)
                    }
                }
                if (localeLog != null && failures > 0 && localeLog.isLoggable(6)) {
                    val message = try {
                        localeLog.message("__bc34042c0c611ec4eb7ce33478d3748dcf66d61c46ce6edc02aed2fca2f40a67f4be456aa8c2cf067073c609ef502386__%d__f221112cc6cd2a0942615ce84c754508__%d", failures, localeTags.size)
                    } catch (error: Throwable) {
                        null
                    }
                    if (message != null) {
                        localeLog.emit(localeLog.tag, 6, message)
                    }
                }
                if (parsed.isNotEmpty()) {
                    locales = parsed
                }
            }

            // Bit 8 is set when the field is absent or no tag survived parsing, and the fixed
            // default list replaces it.
            if (locales == null) {
                flags = flags or 8
                locales = listOf(Country.Denmark.locale(), Country.UnitedStatesOfAmerica.locale())
            }
            // Derived from the merchant and these locales. It is appended at the end of the locale
            // list given to Capabilities.
            val preferredLocale = PrivilegeRules.preferredLocale(merchant, locales)

            val currencyCodes: Array<String>? = BundleReader.get(session, BundleKeys.Config.CURRENCIES)
            val currencyLog: Logger2? = mapper.log
            val currencyMode = if (currencyLog == null) Completeness.FULL else Completeness.PARTIAL
            var currencies: List<Currency>? = null
            if (currencyCodes != null) {
                val parsed = ArrayList<Currency>(currencyCodes.size)
                var failures = 0
                for (index in currencyCodes.indices) {
                    try {
                        // A null from Currencies.get drops the code silently; only a thrown error
                        // counts as a failure.
                        val currency = Currencies.get(currencyCodes[index])
                        if (currency != null) {
                            parsed.add(currency)
                        }
                    } catch (error: Throwable) {
                        if (currencyMode == Completeness.FULL) {
                            throw BundleException(protocol, path = "a[$index]", cause = error)
                        }
                        failures++
                        currencyLog?.log(5, error, "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__25bbf738d27a24bfe921d9858905d923__%d__9324f0986411cc70db9762d1e8dc6a3f__%s", currencyCodes, index, error)
                    }
                }
                if (currencyLog != null && failures > 0 && currencyLog.isLoggable(6)) {
                    val message = try {
                        currencyLog.message("__bc34042c0c611ec4eb7ce33478d3748dcf66d61c46ce6edc02aed2fca2f40a67f4be456aa8c2cf067073c609ef502386__%d__f221112cc6cd2a0942615ce84c754508__%d", failures, currencyCodes.size)
                    } catch (error: Throwable) {
                        null
                    }
                    if (message != null) {
                        currencyLog.emit(currencyLog.tag, 6, message)
                    }
                }
                if (parsed.isNotEmpty()) {
                    currencies = parsed
                }
            }

            // Bit 4 marks the fallback. The currency list is passed on only to readStore, not to
            // Capabilities.
            if (currencies == null) {
                flags = flags or 4
                currencies = listOf(Country.Denmark.currency(), Currencies.of("EUR"))
            }
            // Example: currencies DKK and EUR with a merchant whose country currency is SEK give
            // readStore the list DKK, EUR, SEK. A currency already present is not added twice.
            val merchantCurrency = merchant?.country?.currency()

            val variantNames: Array<String>? = BundleReader.get(session, BundleKeys.Config.TIPPING_VARIANTS)
            val tippingLog: Logger2? = mapper.log
            val tippingMode = if (tippingLog == null) Completeness.FULL else Completeness.PARTIAL
            var tippingVariants: List<TippingVariant>? = null
            if (variantNames != null) {
                val parsed = ArrayList<TippingVariant>(variantNames.size)
                var failures = 0
                for (index in variantNames.indices) {
                    try {
                        val variant = BundleParser.readEnum(variantNames[index], TippingVariant::class.java)
                        if (variant != null) {
                            parsed.add(variant)
                        }
                    } catch (error: Throwable) {
                        if (tippingMode == Completeness.FULL) {
                            throw BundleException(protocol, path = "a[$index]", cause = error)
                        }
                        failures++
                        tippingLog?.log(5, error, "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__25bbf738d27a24bfe921d9858905d923__%d__9324f0986411cc70db9762d1e8dc6a3f__%s", variantNames, index, error)
                    }
                }
                if (tippingLog != null && failures > 0 && tippingLog.isLoggable(6)) {
                    val message = try {
                        tippingLog.message("__bc34042c0c611ec4eb7ce33478d3748dcf66d61c46ce6edc02aed2fca2f40a67f4be456aa8c2cf067073c609ef502386__%d__f221112cc6cd2a0942615ce84c754508__%d", failures, variantNames.size)
                    } catch (error: Throwable) {
                        null
                    }
                    if (message != null) {
                        tippingLog.emit(tippingLog.tag, 6, message)
                    }
                }
                if (parsed.isNotEmpty()) {
                    tippingVariants = parsed
                }
            }

            // A missing or empty variant list always becomes an empty list. Bit 0x20 is set only
            // for protocols at or above capabilities().
            if (tippingVariants == null) {
                if (protocol >= ProtocolVersions.capabilities()) {
                    flags = flags or 0x20
                }
                tippingVariants = emptyList()
            }

            val featureCodes: IntArray? = BundleReader.get(session, BundleKeys.Config.FEATURES)
            var features: Set<Int>? = featureCodes?.toSet()
            // An empty array from the bundle is kept as an empty set; only a missing array reaches
            // this branch.
            if (features == null) {
                if (protocol >= ProtocolVersions.capabilities()) {
                    flags = flags or 0x40
                }
                // Example: below capabilities() the set is rebuilt from the protocol. It gets 100
                // always, 110 from extendedFeatures() on and 200 from loginPrivilege() on, so a
                // protocol meeting both gives 100, 110, 200. At or above capabilities() it stays
                // empty and bit 0x40 is set.
                features = LinkedHashSet<Int>().apply {
                    if (protocol < ProtocolVersions.capabilities()) {
                        add(100)
                        if (protocol >= ProtocolVersions.extendedFeatures()) {
                            add(110)
                        }
                        if (protocol >= ProtocolVersions.loginPrivilege()) {
                            add(200)
                        }
                    }
                }
            }

            val compatibilityBundle: PersistableBundle? = BundleReader.get(session, BundleKeys.Config.COMPATIBILITIES)
            // Each key is resolved to a request class through the client manager. Keys with no
            // class, missing values, and values that name no ClientCompatibility after uppercasing
            // are dropped, while "full" becomes FULL. A present bundle whose entries are all
            // dropped gives an empty map without bit 0x80.
            var compatibilities: Map<Class<*>, ClientCompatibility>? = compatibilityBundle?.keySet()?.mapNotNull { key ->
                val type = mapper.client.clientManager.requestClass(RequestIds.fromKey(key))
                if (type != null) {
                    val compatibility = try {
                        compatibilityBundle.getString(key)?.let { ClientCompatibility.valueOf(it.uppercase()) }
                    } catch (error: Throwable) {
                        null
                    }
                    if (compatibility != null) type to compatibility else null
                } else {
                    null
                }
            }?.toMap()
            if (compatibilities == null) {
                if (protocol >= ProtocolVersions.capabilities()) {
                    flags = flags or 0x80
                }
                compatibilities = emptyMap()
            }

            // The acquirer is read from its own section and passed to Capabilities as given, null
            // included.
            val acquirer = CompatibilityMapping.readAcquirer(BundleReader.get(session, BundleKeys.Config.ACQUIRER), protocol, mapper.log)
            val store = CompatibilityMapping.readStore(session, protocol, merchant,
                    if (merchantCurrency != null && !currencies.contains(merchantCurrency)) currencies + merchantCurrency else currencies,
                    mapper.log)
            val client = mapper.client
            val storeConfig = store?.first
            // readStore returns its config together with its own flags, which are ORed into the
            // session flags. With no store only the session flags remain.
            val allFlags = flags or (store?.second ?: 0)
            // Sorting by name into a set also collapses privileges that share a name.
            val sortedPrivileges = privileges.toSortedSet(Comparator<Privilege> { first, second -> first.name.compareTo(second.name) })
            val allLocales = if (preferredLocale != null) locales + preferredLocale else locales
            Capabilities(client, id, name, protocol, descriptor, restricted, secure, storeConfig, acquirer, allFlags, sortedPrivileges,
                    defaultScheme, schemes, allLocales, tippingVariants, features, compatibilities)
        } catch (error: Throwable) {
            null
        }
    }

    @JvmStatic
    fun readVersion(mapper: BundleMapper, bundle: PersistableBundle?, protocol: Protocol): ElapsedTime? {
        val log: Logger2? = mapper.log
        return when {
            bundle == null || bundle.isEmpty() -> null

            else -> try {
                when {
                    protocol >= ProtocolVersions.versionTimes() -> {
                        val name = BundleReader.get<String>(bundle, BundleKeys.Time.NAME) ?: "N/A"
                        val startValue: Any? = BundleReader.get(bundle, BundleKeys.Time.START)
                        // START is used only when stored as a Long. An Int or any other type is
                        // read as 0.
                        val started = (startValue as? Long) ?: 0L
                        val now = BundleReader.get<Number>(bundle, BundleKeys.Time.NOW, protocol).toLong()
                        ElapsedTime(name, started, now)
                    }
                    else -> {
                        val (name, now) = BundleReader.get<String, Number>(bundle, BundleKeys.Time.START, BundleKeys.Time.NOW, protocol)
                        ElapsedTime(name, now.toLong())
                    }
                }
            } catch (thrown: Throwable) {
                log?.log(6, thrown, "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s", bundle, thrown)
                null
            }
        }
    }

    @JvmStatic
    fun readRequestType(mapper: BundleMapper, bundle: PersistableBundle?, protocol: Protocol): RequestType? {
        val log: Logger2? = mapper.log
        return when {
            bundle == null || bundle.isEmpty() -> null

            else -> try {
                BundleReader.get<String>(bundle, BundleKeys.Request.TYPE)?.let { RequestType.valueOf(it) }
            } catch (thrown: Throwable) {
                log?.log(6, thrown, "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s", bundle, thrown)
                null
            }
        }
    }

    /**
     * Returns null when there is no app descriptor. Otherwise it writes the app, build, SDK and
     * version fields of the client section.
     */
    private fun client(descriptor: AppDescriptor?, protocol: Protocol): PersistableBundle? {
        if (descriptor == null) return null
        val bundle = PersistableBundle()
        val buildNumber = descriptor.buildNumber.toString()
        // Builds that are not release builds are marked with a trailing "*"
        val buildLabel = if (!descriptor.isReleaseBuild) "$buildNumber*" else buildNumber
        // Example: build number 42 from a non-release build is written as "42*".
        BundleReader.put(bundle, BundleKeys.Descriptor.BUILD_NUMBER, buildLabel)
        BundleReader.put(bundle, BundleKeys.Descriptor.APP_ID, descriptor.appId)
        BundleReader.put(bundle, BundleKeys.Descriptor.APP_NAME, descriptor.appName)
        BundleReader.put(bundle, BundleKeys.Descriptor.APP_VERSION, descriptor.appVersion)
        BundleReader.put(bundle, BundleKeys.Descriptor.VERSION_CODE, descriptor.versionCode)
        BundleReader.put(bundle, BundleKeys.Descriptor.APP_NAME, descriptor.appName)
        BundleReader.put(bundle, BundleKeys.Descriptor.APP_VERSION, descriptor.appVersion)
        BundleReader.put(bundle, BundleKeys.Descriptor.FLAVOR, descriptor.flavor)
        BundleReader.put(bundle, BundleKeys.Descriptor.BUILD_TYPE, descriptor.buildType)
        BundleReader.put(bundle, BundleKeys.Descriptor.BUILD_TIME, descriptor.buildTime)
        BundleReader.put(bundle, BundleKeys.Descriptor.SDK_NAME, descriptor.sdkName)
        BundleReader.put(bundle, BundleKeys.Descriptor.SDK_VERSION, descriptor.sdkVersion)
        BundleReader.put(bundle, BundleKeys.Descriptor.MAJOR, descriptor.version.major)
        BundleReader.put(bundle, BundleKeys.Descriptor.MINOR, descriptor.version.minor)
        BundleReader.put(bundle, BundleKeys.Descriptor.VERSION_NAME, descriptor.version.name)
        BundleReader.put(bundle, BundleKeys.Descriptor.PATCH, descriptor.version.patch)
        return bundle
    }

    /**
     * Returns null without a client manager. Otherwise it writes the integrator id and name,
     * supported protocol versions, environment, target and variant.
     */
    private fun header(clientManager: ActionQueue?, protocol: Protocol): PersistableBundle? {
        if (clientManager == null) return null
        val bundle = PersistableBundle()
        val integratorId = clientManager.integratorId
        val integratorName = clientManager.integratorName
        val versions = clientManager.protocolVersions
        val environment = clientManager.environment
        val target = clientManager.target
        val variant = clientManager.variant
        BundleReader.put(bundle, BundleKeys.Header.ID, integratorId)
        BundleReader.put(bundle, BundleKeys.Header.NAME, integratorName)
        BundleReader.put(bundle, BundleKeys.Header.VERSIONS, versions)
        // The environment is sent as its code and description joined by ":".
        BundleReader.put(bundle, BundleKeys.Header.ENVIRONMENT, Environments.code(environment) + ":" + environment.description)
        BundleReader.put(bundle, BundleKeys.Header.TARGET, target.toString())
        BundleReader.put(bundle, BundleKeys.Header.VARIANT, variant)
        return bundle
    }

}
