/*
 * Shows the files in the app's psplay-logs directory as simple list rows, with an empty-state text
 * when there are none. logsDir creates the directory on each call. StreamActivity also gets its
 * log location from logsDir, so writer and list agree on one place.
 */
package com.xj.psplay.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.xiaoji.module.psstream.R
import java.io.File

/**
 * Lists the session log files, newest first, with their size.
 */
class SettingsLogsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.psstream_fragment_settings_logs, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val files = logFiles(requireContext())
        // Each row shows the name and the length in bytes. The list is read once when the view is
        // created, so logs written later appear only when the page is opened again.
        view.findViewById<ListView>(R.id.logsList).adapter = ArrayAdapter(
            requireContext(), android.R.layout.simple_list_item_1,
            files.map { "${it.name}  (${it.length()} B)" }
        )
        view.findViewById<TextView>(R.id.tvEmpty).visibility = if (files.isEmpty()) View.VISIBLE else View.GONE
    }

    companion object {
        fun logsDir(context: Context) = File(context.filesDir, "psplay-logs").apply { mkdirs() }

        /**
         * Newest-first relies on names built from a year-month-day-time pattern, where string
         * order matches time order. If listFiles returns null, orEmpty turns it into an empty
         * list.
         */
        fun logFiles(context: Context) =
            logsDir(context).listFiles { f -> f.isFile }.orEmpty().sortedByDescending { it.name }
    }
}
