/*
 * Shared helpers for a contact-transfer app: vCard text, activity and share intents, permission
 * checks, readable sizes and durations, a colour list, styled dialogs, and a stored profile
 * picture. Every helper sits in the companion object, so callers use Utils.name without an
 * instance. The only state kept between calls is the user.jpg file that saveProfile writes and
 * getProfile reads back from the app's internal files directory. Each dialog helper builds a fresh
 * Dialog with the dialog_custom style, inflates its own view binding, and dismisses before running
 * the caller's Runnable.
 */
package com.eldazo.screencaster.other

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.example.datatransfer.R
import com.example.datatransfer.databinding.DialogAskBinding
import com.example.datatransfer.databinding.DialogDisconnectBinding
import com.example.datatransfer.databinding.DialogMainBinding
import com.example.datatransfer.databinding.DialogTransferSuccessBinding
import com.example.iphonecalldialapp.model.Contact2
import java.io.File
import java.io.FileOutputStream
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit
import kotlin.math.log10
import kotlin.math.pow

class Utils {
    companion object {

        /**
         * Builds a version 2.1 vCard for one contact: the N field leaves the family name empty and
         * puts the name, followed by a space and three empty components, in the next slot; FN
         * repeats the name and the number goes in as a cell phone; every line ends with a newline.
         */
        fun getVcardString(contact: Contact2): String {
            var vCard = "BEGIN:VCARD" + "\n" + "VERSION:2.1" + "\n"
            vCard = vCard + "N:" + ";" + contact.name + " ;;;" + "\n"
            vCard = vCard + "FN:" + contact.name + "\n"
            vCard = vCard + "TEL;CELL:" + contact.number + "\n"
            vCard = vCard + "END:VCARD" + "\n"
            return vCard
        }

        fun logE(msg: Any) {
            Log.e("Logged: ", msg.toString())
        }

        /**
         * The bundle, when given, is copied into the Intent's extras; either branch just calls
         * startActivity, so the expression's value is Unit.
         */
        fun startAct(context: Context, act: Class<*>, bundle: Bundle? = null) =
            if (bundle != null) {
                context.startActivity(
                    Intent(context, act).putExtras(bundle)
                )
            } else {
                context.startActivity(Intent(context, act))
            }


        /**
         * Sends plain text made of the localized share message and a store link that is built from
         * this app's package name, so the link follows whatever package the build uses.
         */
        fun shareApp(context: Context) {
            val share = Intent(Intent.ACTION_SEND)

            share.type = "text/*"
            share.putExtra(
                Intent.EXTRA_TEXT,
                context.getString(R.string.share_msg) + "\n https://play.google.com/store/apps/details?id=" + context.packageName
            )
            context.startActivity(share)
        }

        fun rateApp(context: Context) {
            val uri = Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(intent)
        }


        // Toasts are suppressed while debug is set, which is the default
        fun toast(context: Context, msg: String, debug: Boolean = true) {
            if (debug) {
                return
            } else {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * The outcome comes back through the activity's onRequestPermissionsResult under the same
         * requestCode, not through a return value here.
         */
        fun askPerms(act: Activity, perms: Array<String>, requestCode: Int) {
            act.requestPermissions(perms, requestCode)
        }

        fun hasPerm(context: Context, name: String): Boolean =
            ContextCompat.checkSelfPermission(
                context, name
            ) == PackageManager.PERMISSION_GRANTED

        /**
         * From Android 11 on, this checks the all-files-access grant instead of the older runtime
         * permission, so callers must ask for the matching permission on each platform level.
         */
        fun hasStoragePerms(context: Context): Boolean {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Environment.isExternalStorageManager()
            } else {
                hasPerm(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }

        }

        /**
         * Picks the unit by floor(log base 1024 of the length): 1536 bytes gives 1.058, so index
         * 1, and 1536 / 1024 prints as "1.5 kB"; the pattern keeps at most one decimal and groups
         * thousands, so 1023 bytes prints as "1,023 B".
         */
        fun getFileSize(file: File): String {
            if (file.length() <= 0) return "0"
            val units = arrayOf("B", "kB", "MB", "GB", "TB")
            val digitGroups = (log10(file.length().toDouble()) / log10(1024.0)).toInt()
            return DecimalFormat("#,##0.#").format(
                file.length() / 1024.0.pow(digitGroups.toDouble())
            ) + " " + units[digitGroups]
        }

        /**
         * Same rule as getFileSize but on a raw byte count: 5,000,000 gives log ratio 2.22, so
         * index 2, and 5,000,000 / 1,048,576 = 4.77, which prints as "4.8 MB"; zero or negative
         * counts return "0" with no unit.
         */
        fun formatFileSize(longSize: Long): String {
            if (longSize <= 0) return "0"
            val units = arrayOf("B", "kB", "MB", "GB", "TB")
            val digitGroups = (log10(longSize.toDouble()) / log10(1024.0)).toInt()
            return DecimalFormat("#,##0.#").format(
                longSize / 1024.0.pow(digitGroups.toDouble())
            ) + " " + units[digitGroups]
        }

        /**
         * Keeps only the remainder modulo one billion and scales it to a percentage of one
         * billion: 1,250,000,000 and 250,000,000 both give 25.0, and negative inputs stay negative
         * because Kotlin's % keeps the sign.
         */
        fun mimimizeLong(value: Long): Float {
            val maxLong = 1E9
            return ((value % 1000_000_000).toFloat() / maxLong * 100f.coerceAtMost(100f)).toFloat()
        }

        fun showDialog(
            activity: Activity,
            msg: String,
            title: String?,
            actionYes: Runnable,
            txtNo: String? = null,
            txtYes: String? = null
        ) {
            val dialog = Dialog(activity, R.style.dialog_custom)
            val binding = DialogMainBinding.inflate(dialog.layoutInflater)
            dialog.setContentView(binding.root)
            // Custom labels are applied only when both are supplied; if only one is given, the
            // layout's default labels remain.
            if (txtNo != null && txtYes != null) {
                binding.btnYes.text = txtYes
                binding.btnNo.text = txtNo
            }
            // A null title hides the title view instead of leaving it empty, so the message moves
            // up.
            if (title != null) {
                binding.tvTitle.text = title
            } else {
                binding.tvTitle.visibility = View.GONE
            }
            binding.tvMsg.text = msg
            binding.btnNo.setOnClickListener {
                dialog.dismiss()
            }
            binding.btnYes.setOnClickListener {
                dialog.dismiss()
                actionYes.run()
            }
            dialog.show()
        }

        fun showWarningMsg(activity: Activity, msg: String, title: String?, actionYes: Runnable
        ) {
            val dialog = Dialog(activity, R.style.dialog_custom)
            val binding = DialogDisconnectBinding.inflate(dialog.layoutInflater)
            dialog.setContentView(binding.root)
            binding.tvTitle.text = title
            binding.tvMsg.text = msg
            binding.btnNo.setOnClickListener {
                dialog.dismiss()
            }
            binding.btnYes.setOnClickListener {
                dialog.dismiss()
                actionYes.run()
            }
            dialog.show()
        }

        /**
         * Uses the title view for the message; if msg is null, the layout's own text stays.
         */
        fun showDialogWithLottie(
            activity: Activity,
            lottieRes: Int,
            msg: String? = null,
            actionYes: Runnable? = null
        ) {
            val dialog = Dialog(activity, R.style.dialog_custom)
            val binding = DialogTransferSuccessBinding.inflate(dialog.layoutInflater)
            dialog.setContentView(binding.root)
            // Not cancelable, so back presses and outside taps don't close it; only the button
            // dismisses it and runs the optional callback.
            dialog.setCancelable(false)
            binding.lottiev.setAnimation(lottieRes)
            binding.lottiev.playAnimation()
            if (msg != null) {
                binding.tvTitle.text = msg
            }
            binding.btnYes.setOnClickListener {
                dialog.dismiss()
                actionYes?.run()
            }
            dialog.show()
        }

        /**
         * Hours are not wrapped, while minutes and seconds are taken modulo 60: 3,725,000 ms gives
         * 1 h, 62 % 60 = 2 min, 3725 % 60 = 5 s, so "01 : 02 : 05".
         */
        fun millisToTime(millis: Long): String {
            return String.format(
                "%02d : %02d : %02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1)
            )
        }

        /**
         * Returns a new list on each call, so callers can change it without affecting others.
         */
        fun getColors(): ArrayList<Int> {
            val list = ArrayList<Int>()
            list.add(Color.parseColor("#FF5252"))
            list.add(Color.parseColor("#D356FF"))
            list.add(Color.parseColor("#FFC93D"))
            list.add(Color.parseColor("#9E53FF"))
            list.add(Color.parseColor("#D7DBE7"))
            list.add(Color.parseColor("#3B9CFF"))
            return list
        }

        fun askConnectionDialog(
            activity: Activity,
            name: String,
            actionYes: Runnable,
            actionNo: Runnable
        ) {
            val dialog = Dialog(activity, R.style.dialog_custom)
            val binding = DialogAskBinding.inflate(dialog.layoutInflater)
            dialog.setContentView(binding.root)
            // With cancelling off, the dialog can only close through a button, so one of actionYes
            // or actionNo runs.
            dialog.setCancelable(false)
            binding.tvName.text = name

            binding.btnNo.setOnClickListener {
                dialog.dismiss()
                actionNo.run()
            }
            binding.btnYes.setOnClickListener {
                dialog.dismiss()
                actionYes.run()
            }
            dialog.show()
        }

        /**
         * Writes the bitmap as JPEG at quality 50 into user.jpg, replacing any earlier file, and
         * returns the same bitmap; any exception instead returns the bundled ic_profile drawable.
         */
        fun saveProfile(context: Context, bitmap: Bitmap): Bitmap {
            val appDir = context.filesDir
            if (!appDir.exists()) {
                appDir.mkdirs()
            }
            val file = File(appDir, "user.jpg")
            return try {
                val fos = FileOutputStream(file)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos)
                fos.flush()
                fos.close()
                bitmap
            } catch (e: Exception) {
                e.printStackTrace()
                BitmapFactory.decodeResource(context.resources, R.drawable.ic_profile)
            }
        }

        /**
         * Reads the file that saveProfile writes, so both must keep the same file name; when no
         * file exists yet, the bundled default image is used.
         */
        fun getProfile(context: Context): Bitmap {
            val appDir = context.filesDir
            val file = File(appDir, "user.jpg")
            return if (file.exists()) {
                BitmapFactory.decodeFile(file.absolutePath)
            } else {
                BitmapFactory.decodeResource(context.resources, R.drawable.ic_profile)
            }
        }
    }
}
