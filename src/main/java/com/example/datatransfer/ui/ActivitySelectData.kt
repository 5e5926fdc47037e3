/*
 * Lets the user choose categories of media files, plus contacts, to send over an already open
 * nearby connection, then opens the sending screen. Each category row opens ActivityListFolders
 * for picking single files. Checking a row, or the select-all switch, adds the whole category to a
 * local id set instead. On send, every chosen category is flattened into the shared
 * allSelectedFiles list, and selected contacts are written into one vCard file that joins that
 * list. Contacts need READ_CONTACTS and are loaded off the main thread into
 * FilesUtility.contactList2. This screen closes itself once NearbyHelper reports no connection.
 */
package com.example.datatransfer.ui

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.datatransfer.R
import com.example.datatransfer.adapters.AdapterFileCategory
import com.example.datatransfer.ads.AdConstants
import com.example.datatransfer.ads.AdsController
import com.example.datatransfer.databinding.ActivityFileSelectionMain2Binding
import com.example.datatransfer.databinding.DialogLoadingFiilesBinding
import com.example.datatransfer.interfaces.MyListener
import com.example.datatransfer.models.FileCategoryItem
import com.example.datatransfer.models.MyFile
import com.example.datatransfer.services.NearbyHelper
import com.example.datatransfer.utils.Constants2
import com.example.datatransfer.utils.FilesUtility
import com.example.iphonecalldialapp.model.Contact2
import com.eldazo.screencaster.other.Utils
import java.io.File
import java.io.FileWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The send button is shown and enabled only while something is selected; every selection path ends
 * in turnBtnOn.
 */
class ActivitySelectData : AppCompatActivity() {

    companion object {
        /**
         * Kept in the companion object so the selection outlives this instance and other classes
         * can read it. It is cleared and rebuilt after each folder pick and on each send.
         */
        var allSelectedFiles = ArrayList<MyFile>()
        /**
         * After loading, this holds the same list object as FilesUtility.contactList2. Setting a
         * contact's selected flag here therefore changes the shared contact objects.
         */
        var contactList = ArrayList<Contact2>()
    }

    lateinit var adapter: AdapterFileCategory
    lateinit var binding: ActivityFileSelectionMain2Binding
    lateinit var dialog: Dialog

    val contc_perm = arrayOf(Manifest.permission.READ_CONTACTS)
    /**
     * Request code for the contacts permission prompt; onRequestPermissionsResult compares against
     * it.
     */
    val CODE_CONTACT = 12324

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFileSelectionMain2Binding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.btnBack.setOnClickListener {
            onBackPressed()
        }
        binding.toolbar.tvTitle.text = getString(R.string.select_files)

        // Create and configure the list
        val fileCategories = ArrayList<FileCategoryItem>()
        fileCategories.add(
            FileCategoryItem(
                R.drawable.ic_videos,
                getString(R.string.videos),
                "Videos",
                FilesUtility.totalVideos
            )
        )
        fileCategories.add(
            FileCategoryItem(
                R.drawable.ic_audios,
                getString(R.string.audios),
                "Audios",
                FilesUtility.totalAudio
            )
        )
        fileCategories.add(
            FileCategoryItem(
                R.drawable.ic_photos,
                getString(R.string.images),
                "Photos",
                FilesUtility.totalPhotos
            )
        )
        fileCategories.add(
            FileCategoryItem(
                R.drawable.ic_doc,
                getString(R.string.documents),
                "Documents",
                FilesUtility.totalDocs
            )
        )
        fileCategories.add(
            FileCategoryItem(
                R.drawable.ic_contacts,
                getString(R.string.contacts),
                "Contacts",
                0
            )
        )

        // Create an instance of hashmap to store file categories
        val selectedCategories = HashMap<String, String>()

        // Create an object of listener
        val listener = object : MyListener {
            // A tap on a row opens per-file selection for that category. A Contacts tap first
            // needs the permission and a non-empty contact cache.
            override fun onClicked(position: Int, model: Any) {
                val cat = model as FileCategoryItem
                typeLast = cat.id
                if (cat.id == "Contacts") {
                    if (
                        Utils.hasPerm(
                            this@ActivitySelectData,
                            contc_perm[0]
                        )
                    ) {
                        // If the cache is empty, the first tap only starts loading behind a dialog
                        // and returns. The user has to tap again to open contact selection.
                        if (FilesUtility.contactList2.size < 1) {
                            loadContacts()
                            return
                        } else {
                            contactList = FilesUtility.contactList2
                        }
                    } else {
                        Utils.showDialog(
                            this@ActivitySelectData,
                            getString(R.string.contact_msg),
                            getString(R.string.permission_required),
                            {
                                Utils.askPerms(
                                    this@ActivitySelectData,
                                    contc_perm,
                                    CODE_CONTACT
                                )
                            })
                        // Without the permission, the tap only explains why it is needed and asks
                        // for it; onRequestPermissionsResult handles the answer.
                        return
                    }
                }

                startFileSelection(cat.id)
            }

            // Called when a row's check state changes, with the model's selected flag already
            // showing the new state.
            override fun onChecked(model: Any) {
                val checkFile: FileCategoryItem = model as FileCategoryItem
                // Works as a set of selected category ids, with each key equal to its value.
                if (checkFile.selected) selectedCategories[checkFile.id] = checkFile.id else selectedCategories.remove(
                    checkFile.id
                )
                // For example, unchecking the last checked row empties the map, and the send
                // button is hidden.
                turnBtnOn(selectedCategories.values.isNotEmpty())
            }
        }

        // Create and set adapter with data
        adapter = AdapterFileCategory(this, fileCategories, Constants2.TYPE_SHARING, listener)
        binding.recyclerview.adapter = adapter

        // Select-all fills or empties the id set with all five category ids at once. It also
        // clears any single files picked in ActivityListFolders, so the two ways of selecting do
        // not mix.
        binding.swSelectall.setOnCheckedChangeListener { _, isChecked ->
            adapter.selectAll(isChecked)
            if (isChecked) {
                selectedCategories["Videos"] = "Videos"
                selectedCategories["Audios"] = "Audios"
                selectedCategories["Photos"] = "Photos"
                selectedCategories["Documents"] = "Documents"
                selectedCategories["Contacts"] = "Contacts"

                binding.tvCount.text = "All files selected"
            } else {
                selectedCategories.remove("Videos")
                selectedCategories.remove("Audios")
                selectedCategories.remove("Photos")
                selectedCategories.remove("Documents")
                selectedCategories.remove("Contacts")
                binding.tvCount.text = "No file selected"
            }
            ActivityListFolders.selection.clear()
            // Select-all lists Contacts too, so the send button appears even when no contacts are
            // loaded.
            turnBtnOn(selectedCategories.values.isNotEmpty())
        }
        // When whole categories are checked, they replace any earlier file selection. The sending
        // screen is launched in both cases.
        binding.btnSend.setOnClickListener {
            //save contacts to vcf if there are any or selected
            if (selectedCategories.values.isNotEmpty()) {
                ActivityListFolders.selection.clear()
                allSelectedFiles.clear()

                for (file in selectedCategories.entries) {
                    // getList returns an empty list for Contacts; contacts reach allSelectedFiles
                    // only through saveContactsToVCF below.
                    allSelectedFiles.addAll(getList(file.value))
                }
                if (selectedCategories.containsKey("Contacts")) {
                    // A checked Contacts category means every loaded contact is sent, so all of
                    // them are flagged before the vCard is written.
                    for (c in contactList) {
                        c.selected = true
                    }
                    saveContactsToVCF()
                }

            }
            val intent = Intent(this, ActivitySending::class.java)
            // The sending screen opens only from the interstitial's callback, so it runs after the
            // ad is done or skipped.
            AdsController.showInter(AdConstants.SEND_FILES_INTER) {
                sendLauncher.launch(intent)
            }
        }

        //load contacts in background
        if (Utils.hasPerm(this, contc_perm[0]) && FilesUtility.contactList2.size < 1) {
            lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    FilesUtility.loadContacts(this@ActivitySelectData)
                    // contactList is reassigned on the main thread, the same thread that reads it
                    // in the click handlers.
                    withContext(Dispatchers.Main) {
                        contactList = FilesUtility.contactList2
                    }
                }
            }
        }

        AdsController.showBanner(AdConstants.FILE_SELECTION_BANNER, binding.toolbar.framelayout)
    }

    /**
     * Opens ActivityListFolders for one category, passing its id as the "type" extra. An
     * interstitial ad is tied to each category; an unknown id falls back to the video ad.
     */
    fun startFileSelection(type: String) {
        val intent = Intent(this, ActivityListFolders::class.java)
        intent.putExtra("type", type)
        val adId = when (type) {
            "Videos" -> AdConstants.SELECT_VIDEO_INTER
            "Audios" -> AdConstants.SELECT_AUDIO_INTER
            "Photos" -> AdConstants.SELECT_PHOTO_INTER
            "Documents" -> AdConstants.SELECT_DOC_INTER
            "Contacts" -> AdConstants.SELECT_CONTACT_INTER
            else -> AdConstants.SELECT_VIDEO_INTER
        }
        AdsController.showInter(adId) {
            fileSelector.launch(intent)
        }
    }

    var typeLast = ""

    /**
     * On success, rebuilds allSelectedFiles from scratch. First comes the vCard, if any contact is
     * flagged selected, then every file held in ActivityListFolders.selection. For example, 3
     * picked files plus 1 selected contact gives "4 Files selected".
     */
    val fileSelector =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                allSelectedFiles.clear()
                saveContactsToVCF()
                allSelectedFiles.addAll(ActivityListFolders.selection.values)
                turnBtnOn(allSelectedFiles.size > 0)
                binding.tvCount.text = "${allSelectedFiles.size} Files selected"
            }
        }

    /**
     * After a successful send, clears the shared selection and unflags every contact. The adapter
     * is refreshed and the send button hidden, ready for a new round.
     */
    val sendLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                allSelectedFiles.clear()
                for (c in contactList) {
                    c.selected = false
                }
                adapter.notifyDataSetChanged()
                turnBtnOn(allSelectedFiles.size > 0)
            }
        }



    /**
     * If the permission is granted, contacts load at once. If it is denied and the system will no
     * longer show the prompt, the user is offered the app's settings page instead.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CODE_CONTACT) {
            if (Utils.hasPerm(
                    this@ActivitySelectData,
                    contc_perm[0]
                )
            ) {
                loadContacts()
            } else {
                if (!shouldShowRequestPermissionRationale(contc_perm[0]))
                    Utils.showDialog(
                        this@ActivitySelectData,
                        getString(R.string.contact_denied),
                        null,
                        {
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            val uri = Uri.parse("package:$packageName")
                            intent.data = uri
                            // Opening settings goes through resultStorage so the permission is
                            // checked again when the user returns.
                            resultStorage.launch(intent)
                        })
            }
        }
    }

    /**
     * Runs whatever result settings returns, because only the permission state counts here.
     */
    val resultStorage =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (Utils.hasPerm(this@ActivitySelectData, contc_perm[0])) {
                loadContacts()
            }
        }


    /**
     * Besides disabling the button, this removes it from the layout, so nothing can be sent while
     * the selection is empty.
     */
    fun turnBtnOn(on: Boolean) {
        if (on) {
            binding.btnSend.isEnabled = true
            binding.btnSend.visibility = View.VISIBLE
        } else {
            binding.btnSend.isEnabled = false
            binding.btnSend.visibility = View.GONE
        }
    }

    /**
     * Flattens one category's map of groups into a single new list by folding each group's files
     * into a fresh ArrayList. For example, groups A=[p1, p2] and B=[p3] give [p1, p2, p3]. Ids
     * other than the four media types, including Contacts, give an empty list.
     */
    fun getList(type: String): java.util.ArrayList<MyFile> {
        when (type) {
            "Photos" -> return FilesUtility.allPhotos
                .values
                .fold(ArrayList()) { list, value -> list.addAll(value);list }

            "Audios" -> return FilesUtility.allAudios
                .values
                .fold(ArrayList()) { list, value -> list.addAll(value);list }

            "Videos" -> return FilesUtility.allVideos
                .values
                .fold(ArrayList()) { list, value -> list.addAll(value);list }

            "Documents" -> return FilesUtility.allDocs
                .values
                .fold(ArrayList()) { list, value -> list.addAll(value);list }
        }
        return ArrayList()
    }

    /**
     * showLoading runs first because it sets the lateinit dialog that is dismissed later. The slow
     * load runs on the IO dispatcher, then control moves to the main thread to publish
     * contactList.
     */
    fun loadContacts() {
        showLoading()
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                FilesUtility.loadContacts(this@ActivitySelectData)
                withContext(Dispatchers.Main) {
                    contactList = FilesUtility.contactList2

                    // Dismissal waits a further 1.8 seconds after loading ends, so the dialog
                    // stays up at least that long.
                    binding.root.postDelayed({
                        dialog.dismiss()
                    }, 1800)
                }
            }
        }
    }

    /**
     * A new non-cancelable dialog is built on every call and stored in the dialog field. Only the
     * most recent one is dismissed by loadContacts.
     */
    fun showLoading() {
        dialog = Dialog(this, R.style.dialog_custom)
        val bind: DialogLoadingFiilesBinding =
            DialogLoadingFiilesBinding.inflate(dialog.layoutInflater)
        dialog.setContentView(bind.root)
        dialog.setCancelable(false)
        dialog.show()
        bind.tvMsg.text = "Loading contacts"
    }

    /**
     * Created once per activity instance. Repeated saves overwrite the same vCard file instead of
     * leaving new ones behind.
     */
    var tempname: String? = null
    /**
     * Does nothing unless at least one loaded contact is flagged selected. The file goes into the
     * app-specific external "Temp" folder; any old copy is deleted, and each selected contact's
     * vCard text is written one after another. For example, 2 selected contacts out of 5 give one
     * file with 2 entries, added once to allSelectedFiles.
     */
    fun saveContactsToVCF() {
        if (contactList.isNotEmpty()) {
            val selectedContacts = contactList.count {
                it.selected
            }

            if (selectedContacts >= 1) {
                val folder: File? = getExternalFilesDir("Temp")
                if (folder != null && !folder.exists()) folder.mkdirs()
                if (tempname == null) tempname = "Contacts_${System.currentTimeMillis()}.vcf"
                val file = File(folder, tempname!!)
                if (file.exists()) file.delete()
                try {
                    file.createNewFile()
                    val fileWriter = FileWriter(file)
                    for (c in contactList) {
                        if (c.selected) {
                            fileWriter.write(
                                Utils.getVcardString(
                                    c
                                )
                            )
                        }
                    }
                    fileWriter.flush()
                    fileWriter.close()
                    // Added only after a full write, so a failure above leaves the vCard out of
                    // the selection.
                    allSelectedFiles.add(MyFile(file))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * Back never closes the screen directly. Only confirming the warning stops all nearby activity
     * and finishes the activity.
     */
    override fun onBackPressed() {
        Utils.showWarningMsg(this, getString(R.string.disconnect_msg), getString(R.string.disconnect),
            {
                NearbyHelper.stopAll()
                finish()
            })
    }

    /**
     * Checked on every resume, so a connection lost while another screen was in front closes this
     * one on return. While connected, a later disconnect finishes it through disconnectAction.
     */
    override fun onResume() {
        super.onResume()
        if (!NearbyHelper.connected) {
            finish()
        } else {
            NearbyHelper.disconnectAction = Runnable {
                finish()
            }
        }
    }
}
