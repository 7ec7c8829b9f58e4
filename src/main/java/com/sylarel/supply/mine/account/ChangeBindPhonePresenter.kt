/*
 * Adds nothing of its own beyond `BasePresenter` for the bind-phone page.
 */
package com.sylarel.supply.mine.account

import com.sylarel.mallbase.base.BasePresenter

class ChangeBindPhonePresenter : BasePresenter<ChangeBindPhoneContract.View>(), ChangeBindPhoneContract.Presenter {

}
