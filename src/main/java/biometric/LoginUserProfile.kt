package biometric

/**
 * Who a biometric login signs in as, shown on the login screen.
 */
data class LoginUserProfile(val avatar: String?, val nickname: String?)
