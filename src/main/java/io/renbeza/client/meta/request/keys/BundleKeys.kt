package io.renbeza.client.meta.request.keys

/**
 * Keys of the request header that goes with every message to the Renbeza app, and of the records and
 * failures that come back. The header holds one bundle per section (SESSION, CLIENT, HEADER, TIME,
 * RESUME, REQUEST).
 */
object BundleKeys {
    const val SESSION = "session"
    const val CLIENT = "client"
    const val HEADER = "header"
    const val TIME = "time"
    const val RESUME = "resume"
    const val REQUEST = "request"
    /** Reply sections: the result record, or the failure. */
    const val RESULT = "result"
    const val FAILURE = "failure"

    object Session { const val ID = "id"; const val LOG = "log" }
    object Time { const val NOW = "now"; const val NAME = "name"; const val START = "start" }
    object Resume { const val PACKAGE = "package"; const val CLASS_NAME = "className"; const val PACKAGE_NAME = "packageName"; const val TOKEN = "token" }
    object Header { const val ID = "id"; const val NAME = "name"; const val VERSIONS = "versions"; const val ENVIRONMENT = "environment"; const val TARGET = "target"; const val VARIANT = "variant" }

    object Request {
        const val ID = "id"; const val KIND = "kind"; const val DATA = "data"; const val FLAGS = "flags"; const val STATE = "state"
        const val MODE = "mode"; const val EXTRA = "extra"; const val TAG = "tag"; const val COMPLETENESS = "completeness"
        const val COMPATIBILITY = "compatibility"; const val TYPE = "type"; const val POS_LOCALE = "posLocale"; const val LOCALE = "locale"
        const val PROCESSING = "processing"; const val LOCK = "lock"; const val SWITCH_BACK_TIMEOUT = "switchBackTimeout"
    }

    object Descriptor {
        const val MAJOR = "major"; const val MINOR = "minor"; const val VERSION_NAME = "versionName"; const val PATCH = "patch"
        const val TARGET = "target"; const val BUILD_TIME = "buildTime"; const val BUILD = "build"; const val SDK_NAME = "sdkName"
        const val SDK_VERSION = "sdkVersion"; const val APP_NAME = "appName"; const val APP_VERSION = "appVersion"; const val APP_ID = "appId"
        const val BUILD_NUMBER = "buildNumber"; const val VERSION_CODE = "versionCode"; const val FLAVOR = "flavor"; const val BUILD_TYPE = "buildType"
    }

    object Config {
        const val RESTRICTED = "restricted"; const val SECURE = "secure"; const val NAME = "name"; const val PRIVILEGES = "privileges"
        const val SCHEMES = "schemes"; const val DEFAULT_SCHEME = "defaultScheme"; const val MERCHANT = "merchant"; const val LOCALES = "locales"
        const val CURRENCIES = "currencies"; const val TIPPING_VARIANTS = "tippingVariants"; const val FEATURES = "features"
        const val COMPATIBILITIES = "compatibilities"; const val ACQUIRER = "acquirer"; const val STORE = "store"; const val TERMINAL = "terminal"
    }

    /** A transaction record (reply section RESULT). STATE and TYPE are enum names, AMOUNT is in minor units. */
    object Record {
        const val ID = "id"; const val REQUEST_ID = "requestId"; const val STATE = "state"; const val TYPE = "type"
        const val AMOUNT = "amount"; const val CURRENCY = "currency"; const val DATE = "date"; const val POS_REFERENCE = "posReferenceNumber"
        const val TERMINAL_ID = "terminalId"; const val PROCESSOR = "processor"; const val SCHEME_ID = "schemeId"; const val SCHEME_NAME = "schemeName"
        const val PARTIAL_PAN = "partialPan"; const val AUDIT_NUMBER = "auditNumber"; const val BATCH_NUMBER = "batchNumber"; const val RESPONSE_CODE = "responseCode"
    }

    /** A failure (reply section FAILURE). */
    object Failure { const val CODE = "code"; const val DETAILED_CODE = "detailedCode"; const val MESSAGE = "message" }
}

/** Keys of paged lists; list items are under "0".."n-1" and the size under "s". */
object ListKeys {
    object Paging { const val INDEX = "pageIndex"; const val COUNT = "pageCount"; const val TOTAL = "total"; const val LAST = "last"; const val FILTERED = "filtered"; const val SORTED = "sorted"; const val ORDER = "order" }
}
