/*
 * Shows a donation screen whose button starts a payment through MoPubHelper, and switches to
 * premium wording when AdManager reports the user is not ad-free. The payment callback writes the
 * MODE_TRACELESS flag into PreferenceStore on either handled result code. For code 7 it also shows
 * a dialog, and dismissing that dialog closes the activity.
 */
package com.torvizo.wkcast.tip

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.mopub.MoPubHelper
import com.torvizo.wkcast.activity.BaseActionBarActivity
import com.torvizo.wkcast.ad.ads.AdManager
import com.torvizo.wkcast.dialog.PayTipDialog
import com.torvizo.wkcast.pay.PaymentCallback
import com.torvizo.wkcast.intl.R
import com.torvizo.wkcast.util.PreferenceStore

class PayTipsActivity : BaseActionBarActivity() {

	companion object Launcher {

		fun start(activity: Activity?) {
			// A null activity is ignored, so nothing is launched.
			activity ?: return
			activity.startActivity(Intent(activity, PayTipsActivity::class.java))
		}

	}

	private fun openPayment() {
		MoPubHelper.getInstance().payment(this, object : PaymentCallback {
			// Any other result code matches no branch, so the flag stays unchanged and the screen
			// stays open.
			override fun onPaymentResult(resultCode: Int, msg: String, extra: Any?) {
				// Both result codes enable traceless mode; code 7 also shows the after-payment dialog
				when (resultCode) {
					4388 -> {
						PreferenceStore.put(this@PayTipsActivity, "MODE_TRACELESS", true)
					}
					7 -> {
						PreferenceStore.put(this@PayTipsActivity, "MODE_TRACELESS", true)
						PayTipDialog.newInstance(this@PayTipsActivity.getString(R.string.txt_after_pay_title), this@PayTipsActivity.getString(R.string.txt_after_pay_message), "")
								.setDismissListener(object : PayTipDialog.DismissListener {
									// The activity finishes only after the dialog is dismissed;
									// code 4388 leaves it open.
									override fun onDismiss() {
										this@PayTipsActivity.finish()
									}
								}).show(supportFragmentManager)
					}
				}
			}
		})

	}

	override fun getPageName(): String {
		return "PayTipsActivity"
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		title = getString(R.string.txt_title_donation)
		setContentView(R.layout.activity_pay_tips)
		val tvDonation = findViewById<TextView>(R.id.tvDonation)
		val tvTitle = findViewById<TextView>(R.id.tvTitle)
		val tvDesc = findViewById<TextView>(R.id.tvDesc)
		// This is read once here, so the texts do not change if payment succeeds while the screen
		// is showing.
		val isAdFree = AdManager.isAdFree(this@PayTipsActivity)
		tvDonation.setOnClickListener { openPayment() }
		if (!isAdFree) {
			title = getString(R.string.txt_traceless_title)
			tvTitle.visibility = View.GONE
			tvDesc.text = getString(R.string.txt_traceless_desc)
			tvDonation.text = getString(R.string.txt_get_premium)
		}
	}

}
