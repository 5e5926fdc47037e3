/*
 * Shows the policy screen: it inflates its layout, sets the toolbar title to the policy string and
 * makes the toolbar back button act like the system back action.
 */
package com.example.datatransfer.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.example.datatransfer.R
import com.example.datatransfer.databinding.ActivityPolicyBinding

class ActivityPolicy : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding: ActivityPolicyBinding = ActivityPolicyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.btnBack.setOnClickListener {
            onBackPressed()
        }
        binding.toolbar.tvTitle.text = getString(R.string.policy)
    }
}
