/*
 * Answers every request to its MockWebServer through this dispatcher: anything but GET gets 405,
 * and an APK path that does not match or names a version above the published one gets 404.
 */
package com.pelmetec.player.stubs

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONObject

/**
 * Stands in for the app's update server (the manifest at pelmetec.update.url and the APK it names).
 * GET /update.json answers {"versionCode","versionName","apkUrl"} for the published version;
 * GET /apk/<versionCode>.apk answers that version's APK. The APK is not a real package: it is a
 * small byte payload generated from the version code and [apkSize].
 * Use: construct, server.start(InetAddress.getByName("127.0.0.1"), 0), then set the system property
 * pelmetec.update.url to [manifestUrl].
 */
class UpdateStub(
    var publishedVersionCode: Int = 2,
    var publishedVersionName: String = "2.0",
    var apkSize: Int = 64 * 1024,
) : Dispatcher() {
    val server = MockWebServer().also { it.dispatcher = this }

    val manifestUrl: String get() = server.url("/update.json").toString()

    fun apkBytes(versionCode: Int): ByteArray = ByteArray(apkSize) { (it * 31 + versionCode).toByte() }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.requestUrl?.encodedPath ?: return MockResponse().setResponseCode(404)
        if (request.method != "GET") return MockResponse().setResponseCode(405)
        if (path == "/update.json") {
            val manifest = JSONObject()
                .put("versionCode", publishedVersionCode)
                .put("versionName", publishedVersionName)
                .put("apkUrl", server.url("/apk/$publishedVersionCode.apk").toString())
            return MockResponse().setHeader("Content-Type", "application/json").setBody(manifest.toString())
        }
        val versionCode = Regex("/apk/(\\d+)\\.apk").matchEntire(path)?.groupValues?.get(1)?.toInt()
        if (versionCode == null || versionCode > publishedVersionCode) return MockResponse().setResponseCode(404)
        return MockResponse()
            .setHeader("Content-Type", "application/vnd.android.package-archive")
            .setBody(Buffer().write(apkBytes(versionCode)))
    }
}
