/*
 * Shows the phone number from the `UserInfoResp` cached by Hawk under "user_info", and closes the
 * host activity when nothing is cached. The change button asks the host `BindPhoneActivity` to
 * move on to its next page. The presenter is attached to this view and observes the fragment
 * lifecycle.
 */
package com.sylarel.supply.mine.account

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.sylarel.mallbase.base.BaseFragment
import com.sylarel.supply.R
import com.sylarel.supply.http.bean.UserInfoResp
import com.orhanobut.hawk.Hawk

class ChangeBindPhoneFragment : BaseFragment<ChangeBindPhonePresenter>(), ChangeBindPhoneContract.View {
    companion object {
        fun newInstance() = ChangeBindPhoneFragment()
    }

    override fun getLayoutResId() = R.layout.fragment_change_bind_phone

    override fun initPresenter() {
        mPresenter = ChangeBindPhonePresenter()
        mPresenter.attachView(this)
        lifecycle.addObserver(mPresenter)
    }

    override fun isRegisterEventBus() = false

    override fun getExtras(bundle: Bundle) {

    }

    private fun setToolbar() {
        // The toolbar title is blanked so that the page name appears only in `tv_title`.
        requireView().findViewById<Toolbar>(R.id.toolbar).setTitle("")
        requireView().findViewById<TextView>(R.id.tv_title).setText(R.string.bind_phone_number)
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbar))
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.finish()
        }
    }

    override fun initView(view: View) {
        setToolbar()
        val userInfo = Hawk.get<UserInfoResp?>("user_info")
        if (userInfo != null) {
            val tvBindPhone = requireView().findViewById<TextView>(R.id.tv_bind_phone)
            tvBindPhone.text = userInfo.phone
        } else {
            // `finish()` only schedules the close, so `initView` still goes on to wire the button
            // below.
            activity?.finish()
        }

        val btnChangeBind = requireView().findViewById<Button>(R.id.btn_change_bind)
        btnChangeBind.setOnClickListener {
            // The cast throws `ClassCastException` unless the hosting activity is a
            // `BindPhoneActivity`.
            val bindPhoneActivity = activity as BindPhoneActivity
            // Asks the host activity to switch to page index 1.
            bindPhoneActivity.changeShowPage(1)
        }
    }

    override fun doAction() {
    }

}
