/*
 * Hosts one BaseFragment whose class arrives as the Serializable "fragment" extra that launch
 * sets. onCreate reuses the fragment restored into R.id.layout, or else instantiates the class,
 * then passes it the intent and adds it only when it is new. Back presses go to the fragment
 * first, and the activity closes only when the fragment declines.
 */
package com.valsarel.assistant.activity

import android.content.Intent
import android.os.Bundle
import app.base.BaseActivity
import com.valsarel.assistant.R
import app.pages.BaseFragment

class FragmentActivity : BaseActivity() {

    lateinit var fragment: BaseFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_fragment)
        // The extra is required, because null cannot be cast to Class<*>. The class also needs a
        // no-argument constructor for newInstance.
        val clazz  = intent?.getSerializableExtra("fragment") as Class<*>
        // A recreated activity gets its fragment back from the fragment manager, so none is added.
        val restored = supportFragmentManager.findFragmentById(R.id.layout) as BaseFragment?
        fragment = restored ?: clazz.newInstance() as BaseFragment
        fragment.handleIntent(intent)
        if (restored == null) supportFragmentManager.beginTransaction().add(R.id.layout,fragment).commit()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    override fun onBackPressed() {
        if(fragment.finishActivity())  return
        super.onBackPressed()
    }

    companion object {
        fun launch(activity:BaseActivity,fragment:Class<*>){
            var intent: Intent = Intent(activity,FragmentActivity::class.java)
            intent.putExtra("fragment",fragment)
            activity.startActivity(intent)
        }
    }

}
