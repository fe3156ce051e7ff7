/*
 * Keeps one shared, lazily created session whose UserBean callers read and set through obtain();
 * the bean is null until set.
 */
package app.support

import com.norvatra.clinics.doctor.bean.UserBean

class UserSession {

    private var userBean: UserBean? = null

    fun getUserBean(): UserBean? {
        return userBean
    }

    /**
     * Takes a non-null bean, so the stored user can be replaced but not cleared through this
     * setter.
     */
    fun setUserBean(userBean: UserBean) {
        this.userBean = userBean
    }

    companion object {

        private var instance: UserSession? = null

        fun obtain(): UserSession {
            val s = instance
            if (s != null) {
                return s
            }
            synchronized(this) {
                var s1 = instance
                if (s1 == null) {
                    s1 = UserSession()
                    instance = s1
                }
                return s1
            }
        }
    }
}
