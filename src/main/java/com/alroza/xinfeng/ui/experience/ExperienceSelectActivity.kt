/*
 * Lets the user pick a device demo from a swipeable pager of device images. setupViews inflates
 * one page view per device from the same layout and gives them to ExperiencePagerAdapter. It binds
 * a circle indicator to the pager and keeps the device label matched to the selected page. Tapping
 * a page opens ExperienceActivity through a companion launcher.
 */
package com.alroza.xinfeng.ui.experience

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.DrawableCircleNavigator
import com.briroza.core.base.ToolbarStatusBarActivity
import kotlinx.android.synthetic.main.activity_experience_select.*
import net.lucode.hackware.magicindicator.ViewPagerHelper

class ExperienceSelectActivity : ToolbarStatusBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_experience_select)

        setupViews()
    }

    private fun setupViews() {
        val pages = ArrayList<View>()
        val airMxPager = View.inflate(this, R.layout.item_exp_select, null).apply {
            findViewById<ImageView>(R.id.itemExpSelectDeviceImage).setImageResource(R.mipmap.hple)
        }
        pages.add(airMxPager)
        val airWaterPager = View.inflate(this, R.layout.item_exp_select, null).apply {
            findViewById<ImageView>(R.id.itemExpSelectDeviceImage).setImageResource(R.mipmap.hbrand)
        }
        pages.add(airWaterPager)
        val h6Pager = View.inflate(this, R.layout.item_exp_select, null).apply {
            findViewById<ImageView>(R.id.itemExpSelectDeviceImage).setImageResource(R.mipmap.h6)
        }
        pages.add(h6Pager)

        expSelectViewPager.adapter = ExperiencePagerAdapter(pages)
        expSelectViewPagerMI.navigator = DrawableCircleNavigator(this).apply { setCircleCount(2) }
        // Marks the first circle by hand, since ViewPager fires no selection event for its
        // starting page.
        expSelectViewPagerMI.onPageSelected(0)
        ViewPagerHelper.bind(expSelectViewPagerMI, expSelectViewPager)
        expSelectViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) = updateDeviceType(position)
            override fun onPageScrollStateChanged(state: Int) {}
        })
        // Done for the same reason: the listener only runs on later page changes, so position 0
        // would start with no label.
        updateDeviceType(0)

        airMxPager.setOnClickListener { ExperienceActivity.startAirMxExperience(this) }
        airWaterPager.setOnClickListener { ExperienceActivity.startAirWaterExperience(this) }
        h6Pager.setOnClickListener { ExperienceActivity.startAirWaterExperience(this) }
    }

    private fun updateDeviceType(position: Int) {
        // Positions 0 and 1 map to their devices, and every other position gets the H6 label.
        expSelectDeviceType.text = when (position) {
            0 -> "Ventaro Pro 新风机"
            1 -> "AirWater A5 加湿器"
            else -> "H6 暖风机"
        }
    }

    /**
     * Serves prebuilt views instead of creating them. instantiateItem attaches pages[position] and
     * returns that same view as its key object.
     */
    inner class ExperiencePagerAdapter(private var pages: ArrayList<View>) : PagerAdapter() {

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Detaching is enough, because the view stays in pages and is added again when that
            // position returns.
            container.removeView(obj as View?)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(pages[position])
            return pages[position]
        }

        override fun getCount(): Int {
            return 2
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // This identity check works because instantiateItem returned the page view itself.
            return view === `object`
        }
    }
}
