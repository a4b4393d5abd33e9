/*
 * Points the JVM's https and http proxy settings at two local MockWebServers, so reads under test
 * get queued mock answers. The constructor does the setup: it obtains a certificate, starts both
 * servers, stores the certificate in a new PKCS12 trust store, then sets the properties whose old
 * values were captured first. Tests queue answers, then call stop, which restores each captured
 * property.
 */
package testing

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import java.io.File
import java.security.KeyStore

/**
 * The platforms' time servers, replaced by two MockWebServers that the JVM reaches as its HTTPS
 * proxy (tunnelling, under a certificate its trust store holds) and its HTTP proxy. Each read of
 * the app takes the next queued answer.
 */
class TimeServers {
    val tls = MockWebServer()
    val plain = MockWebServer()
    /**
     * Kotlin runs this before init, so it keeps the values from before this instance set them;
     * null means the property was unset.
     */
    private val saved = PROPERTIES.associateWith { System.getProperty(it) }

    init {
        val certificate = certificate()
        // The true makes the server a tunnelling proxy, which reads a plain CONNECT before taking
        // up TLS.
        tls.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true)
        tls.start()
        plain.start()
        val store = File.createTempFile("trust", ".p12").apply { deleteOnExit() }
        KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setCertificateEntry("time", certificate.certificate)
            store.outputStream().use { store(it, "secret".toCharArray()) }
        }
        mapOf(
            "https.proxyHost" to "127.0.0.1", "https.proxyPort" to "${tls.port}",
            "http.proxyHost" to "127.0.0.1", "http.proxyPort" to "${plain.port}",
            "javax.net.ssl.trustStore" to store.path, "javax.net.ssl.trustStorePassword" to "secret",
            "javax.net.ssl.trustStoreType" to "PKCS12"
        ).forEach { (key, value) -> System.setProperty(key, value) }
    }

    /** The next https read gets body. */
    fun answerTls(body: String) {
        // Answers the CONNECT and then switches the connection to TLS; the next entry serves the
        // request sent through the tunnel, so each https read takes two queue entries.
        tls.enqueue(MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END).clearHeaders())
        tls.enqueue(MockResponse().setBody(body))
    }

    fun answerPlain(body: String) = plain.enqueue(MockResponse().setBody(body))

    fun stop() {
        tls.shutdown()
        plain.shutdown()
        // A null is cleared, as System.setProperty rejects null.
        saved.forEach { (key, value) -> if (value == null) System.clearProperty(key) else System.setProperty(key, value) }
    }

    companion object {
        private val HOSTS = listOf(
            "guide-acs.m.taobao.com", "im-platform.gome.com.cn", "api.pinduoduo.com", "mshopact.vivo.com.cn",
            "book.meizu.com", "awaken.amap.com", "f.m.suning.com", "cube.meituan.com", "m.dianping.com",
            "api3-normal-c-lf.amemv.com", "xyk.cmbchina.com", "api.dangdang.com", "m.poizon.com",
            "appapis.dmall.com", "tptm.hd.mi.com", "api.m.jd.com", "openapi.vmall.com", "mbuy.vmall.com"
        )

        /** One certificate for the whole JVM, as a TLS provider may keep the first trust store it reads. */
        private fun certificate(): HeldCertificate {
            // Later instances read back the PEM written below, keeping one key and certificate per
            // JVM.
            System.getProperty("testing.timeCertificate")?.let { return HeldCertificate.decode(File(it).readText()) }
            // Each host becomes a subject alternative name, so hostname checks pass for all of
            // them.
            val certificate = HOSTS.fold(HeldCertificate.Builder()) { builder, host -> builder.addSubjectAlternativeName(host) }.build()
            val file = File.createTempFile("time", ".pem").apply { deleteOnExit() }
            file.writeText(certificate.certificatePem() + certificate.privateKeyPkcs8Pem())
            // Not in PROPERTIES, so stop leaves it set for later instances.
            System.setProperty("testing.timeCertificate", file.path)
            return certificate
        }

        private val PROPERTIES = listOf(
            "https.proxyHost", "https.proxyPort", "http.proxyHost", "http.proxyPort",
            "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"
        )
    }
}
