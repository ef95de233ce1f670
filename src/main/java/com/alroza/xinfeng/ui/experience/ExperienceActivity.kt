/*
 * Runs a demo screen for one of two device kinds, chosen by an int extra that the companion
 * launchers set. onCreate reads that extra and builds a bottom ExperienceFragment that receives
 * the same value. It then fills the two top containers with that kind's control and experience
 * fragments. Every fragment's messages go to the same bottom notice view.
 */
package com.alroza.xinfeng.ui.experience

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.alroza.xinfeng.R
import com.alroza.xinfeng.ui.showNotice
import com.briroza.core.base.StatusBarActivity
import kotlinx.android.synthetic.main.activity_experience.*

class ExperienceActivity : StatusBarActivity() {

    companion object {
        /**
         * Passes type 1, which selects the Ventaro Pro branch in onCreate.
         */
        fun startAirMxExperience(context: Context) {
            val intent = Intent(context, ExperienceActivity::class.java).apply {
                putExtra("bundle_key_exp_type", 1)
            }
            context.startActivity(intent)
        }

        /**
         * Passes type 2; any value other than 1 takes the AirWater branch.
         */
        fun startAirWaterExperience(context: Context) {
            val intent = Intent(context, ExperienceActivity::class.java).apply {
                putExtra("bundle_key_exp_type", 2)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_experience)

        // The on-screen back control acts like the system back key.
        experienceBreak.setOnClickListener { onBackPressed() }

        // 1 = fresh-air unit, anything else = humidifier
        val expType = intent.getIntExtra("bundle_key_exp_type", 1)
        // Built before the branch because both branches put it in the bottom container. The type
        // goes in as an argument so the fragment can read it in its own onCreate; for example, 2
        // makes it label itself AirWater.
        val experienceFragment = ExperienceFragment().apply {
            messageListener = { this@ExperienceActivity.experienceEagleBottomNotice.showNotice(it, null) }
            arguments = Bundle().apply { putInt("bundle_key_exp_type", expType) }
        }

        if (expType == 1) {
            experienceDeviceName.text = "Ventaro Pro 新风机"

            val eagleControlFragment = EagleControlFragment().apply {
                setUnsupportedHandler { this@ExperienceActivity.experienceEagleBottomNotice.showNotice(it, null) }
            }
            val eagleExperienceFragment = EagleExperienceFragment().apply {
                setMessageListener { this@ExperienceActivity.experienceEagleBottomNotice.showNotice(it, null) }
            }

            // All three replace calls share one transaction, so the containers are filled together
            // on commit.
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.experienceFirstTopFl, eagleControlFragment)
                replace(R.id.experienceSecondTopFL, eagleExperienceFragment)
                replace(R.id.experienceBottomFL, experienceFragment)
            }.commit()
        } else {
            experienceDeviceName.text = "AirWater A5"

            val awControlFragment = AirWaterControlFragment().apply {
                setMessageListener { this@ExperienceActivity.experienceEagleBottomNotice.showNotice(it, null) }
            }
            val awExperienceFragment = AirWaterExperienceFragment().apply {
                setMessageListener { this@ExperienceActivity.experienceEagleBottomNotice.showNotice(it, null) }
            }

            supportFragmentManager.beginTransaction().apply {
                replace(R.id.experienceFirstTopFl, awControlFragment)
                replace(R.id.experienceSecondTopFL, awExperienceFragment)
                replace(R.id.experienceBottomFL, experienceFragment)
            }.commit()
        }
    }
}
