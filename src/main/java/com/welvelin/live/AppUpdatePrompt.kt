package com.welvelin.live

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.FileProvider
import java.io.File
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Asks the backend for the newest version once; a newer one than this build is offered in a
 * dialog. A failed check shows nothing.
 */
@Composable
fun AppUpdatePrompt() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var update by remember { mutableStateOf<AppVersion?>(null) }
    LaunchedEffect(Unit) {
        update = runCatching { Api.appVersion() }.getOrNull()?.takeIf { it.versionCode > BuildConfig.VERSION_CODE }
    }
    val u = update ?: return
    AlertDialog(
        onDismissRequest = { update = null },
        title = { Text("Yeni sürüm ${u.versionName}") },
        text = { Text("Uygulamanın yeni sürümü yayında. Şimdi güncellemek ister misiniz?") },
        confirmButton = {
            TextButton(onClick = {
                update = null
                scope.launch {
                    runCatching { installUpdate(context, u.apkUrl) }
                        .onFailure { Toast.makeText(context, "Güncelleme indirilemedi", Toast.LENGTH_SHORT).show() }
                }
            }) { Text("Şimdi güncelle") }
        },
        dismissButton = { TextButton(onClick = { update = null }) { Text("Sonra") } }
    )
}

/**
 * Downloads the APK into cache/updates/ (the FileProvider's path) and hands it to the package
 * installer.
 */
private suspend fun installUpdate(context: Context, apkUrl: String) {
    val file = File(context.cacheDir, "updates/update.apk")
    withContext(Dispatchers.IO) {
        file.parentFile?.mkdirs()
        URL(apkUrl).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
    }
    val uri = FileProvider.getUriForFile(context, "${BuildConfig.APPLICATION_ID}.update-files", file)
    context.startActivity(
        Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    )
}
