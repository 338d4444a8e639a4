/*
 * Builds one JSON document from every entry of the Preferences file and every stored registration,
 * writes it to the cache directory and offers it through a FileProvider URI; import reads such a
 * document from a content URI, replaces the preferences and inserts the registrations. Both
 * directions run on the io scheduler and report the result or the error message as a toast on the
 * main thread. Export and import use the same field names and the same Base64 flag, so a change to
 * one side must be made on the other as well.
 */
package com.xj.psplay.common

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.widget.Toast
import androidx.core.content.FileProvider
import com.xj.psplay.lib.Target
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * All remote-play settings and registrations as one JSON document:
 * `{"version":1,"preferences":{key:value},"registered_hosts":[{target,server_mac,...}]}`;
 * keys are Base64.
 */
fun Activity.settingsToJson(): Single<String> = Single.fromCallable {
    val prefs = JSONObject()
    // getAll returns each entry with its stored type, so booleans, ints and strings keep their
    // JSON types.
    Preferences(this).sharedPreferences.all.forEach { (k, v) -> prefs.put(k, v) }
    val hosts = JSONArray()
    // blockingGet runs the query on the calling thread, which is the io thread once
    // exportAndShareAllSettings subscribes.
    database.registeredHostDao().getAll().blockingGet().forEach {
        hosts.put(JSONObject().apply {
            put("target", it.target.name)
            put("server_mac", it.serverMac)
            put("server_nickname", it.serverNickname)
            // NO_WRAP keeps each key on one line without breaks; import decodes with the same
            // flag.
            put("rp_regist_key", Base64.encodeToString(it.rpRegistKey, Base64.NO_WRAP))
            put("rp_key", Base64.encodeToString(it.rpKey, Base64.NO_WRAP))
        })
    }
    // The version field is written, but applySettingsJson does not read it.
    JSONObject().put("version", 1).put("preferences", prefs).put("registered_hosts", hosts).toString()
}

/**
 * Writes the settings to a JSON file in the cache and offers it to the share sheet.
 */
fun Activity.exportAndShareAllSettings(): Disposable = settingsToJson()
    .map { json -> File(cacheDir, "psplay_settings.json").also { it.writeText(json) } }
    .subscribeOn(Schedulers.io())
    .observeOn(AndroidSchedulers.mainThread())
    .subscribe({ file ->
        val uri = FileProvider.getUriForFile(this, "$packageName.psplay.settings", file)
        // The read-permission flag lets the app chosen in the share sheet open the content URI of
        // the cached file.
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "application/json"
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(intent, file.name))
    }, { Toast.makeText(this, it.message, Toast.LENGTH_LONG).show() })

/**
 * Applies a document written by [exportAndShareAllSettings]: its preferences replace all the
 * stored ones (a setting not in it is at its default), and its registrations are added (a console
 * already registered is replaced).
 */
fun Activity.importSettingsFromUri(uri: Uri, disposable: CompositeDisposable) {
    disposable.add(Single.fromCallable {
        // A null stream from the resolver throws here, failing the Single so the error toast
        // shows.
        val text = contentResolver.openInputStream(uri)!!.use { it.readBytes().decodeToString() }
        applySettingsJson(JSONObject(text))
    }.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ count ->
            Toast.makeText(this, getString(com.xj.language.R.string.psstream_import_settings_done, count), Toast.LENGTH_SHORT).show()
        }, { Toast.makeText(this, it.message, Toast.LENGTH_LONG).show() }))
}

/** Returns the number of registrations imported. */
internal fun Activity.applySettingsJson(json: JSONObject): Int {
    val prefs = json.getJSONObject("preferences")
    // clear() in the same editor is applied before the puts regardless of call order, so the
    // result is exactly the imported set.
    val editor = Preferences(this).sharedPreferences.edit().clear()
    // JSON integers that fit an Int come back as Int; any other value, such as a number with a
    // fraction or a nested object, matches no branch, so that key falls back to its default.
    prefs.keys().forEach { key ->
        when (val v = prefs.get(key)) {
            is Boolean -> editor.putBoolean(key, v)
            is Int -> editor.putInt(key, v)
            is String -> editor.putString(key, v)
        }
    }
    editor.apply()
    val hosts = json.optJSONArray("registered_hosts") ?: JSONArray()
    val dao = database.registeredHostDao()
    // Each insert runs at once on this io thread; the default id of 0 gives every imported host a
    // new id, and a MAC already stored replaces its row.
    for (i in 0 until hosts.length()) {
        val h = hosts.getJSONObject(i)
        dao.insert(
            RegisteredHost(
                target = Target.valueOf(h.getString("target")),
                serverMac = h.getString("server_mac"),
                serverNickname = h.optString("server_nickname").takeIf { h.has("server_nickname") },
                rpRegistKey = Base64.decode(h.getString("rp_regist_key"), Base64.NO_WRAP),
                rpKey = Base64.decode(h.getString("rp_key"), Base64.NO_WRAP)
            )
        )
    }
    // The count is the number of entries in the array; a failing entry throws before this point,
    // so nothing is counted then.
    return hosts.length()
}
