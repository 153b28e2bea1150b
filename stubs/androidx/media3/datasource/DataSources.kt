// Replaces androidx.media3's DataSpec, DefaultHttpDataSource and DefaultDataSource: open a URI over HttpURLConnection.
package androidx.media3.datasource

import android.content.Context
import android.net.Uri
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class DataSpec(val uri: Uri)

class DefaultHttpDataSource {
    class Factory {
        private var allowCrossProtocolRedirects = false

        fun setAllowCrossProtocolRedirects(allow: Boolean) = apply { allowCrossProtocolRedirects = allow }

        // HttpURLConnection follows same-protocol redirects itself; http <-> https ones are followed here when allowed.
        internal fun open(uri: Uri): HttpURLConnection {
            var url = URL(uri.toString())
            repeat(20) {
                val conn = (url.openConnection() as HttpURLConnection).apply { connectTimeout = 8000; readTimeout = 8000 }
                if (conn.responseCode !in 300..399 || !allowCrossProtocolRedirects) return conn
                url = URL(url, conn.getHeaderField("Location") ?: return conn)
                conn.disconnect()
            }
            throw IOException("Too many redirects: $uri")
        }
    }
}

class DefaultDataSource {
    /**
     * This stub ignores context and sends every URI over HTTP, unlike media3's DefaultDataSource,
     * which also opens file, asset and content URIs.
     */
    class Factory(context: Context, private val upstreamFactory: DefaultHttpDataSource.Factory) {
        internal fun open(uri: Uri) = upstreamFactory.open(uri)
    }
}
