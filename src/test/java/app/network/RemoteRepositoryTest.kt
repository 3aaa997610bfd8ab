/*
 * Checks the envelope RemoteRepository returns against the test server: code, message and data on
 * refusal and on success, a session ended by an unauthorized answer, and lock install and edit
 * calls with null arguments. login() wraps the suspend call in runBlocking and serves both as the
 * action under test and to set up a session for later calls.
 */
package app.network

import app.lock.UserSession
import com.obtetec.smartlock.TestHost
import com.obtetec.smartlock.model.bean.ResponseBase
import com.obtetec.smartlock.model.bean.UserBean
import com.obtetec.smartlock.ui.login.LoginActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RemoteRepositoryTest {

    private val server = TestHost.server()
    private val repository = RemoteRepository.getInstance()

    private fun login(phone: String, password: String): ResponseBase<UserBean> = runBlocking {
        repository.login(mapOf("phoneNumber" to phone, "password" to password))
    }

    @Test
    fun theEnvelopeCarriesTheServersAnswerOrItsRefusal() {
        server.addUser("13700000001", "right", "Sun", 1)
        // A wrong password comes back as a nonzero code with a message and no data, not as an
        // exception.
        val refused = login("13700000001", "wrong")
        assertNotEquals(0, refused.code)
        assertTrue(refused.message.isNotEmpty())
        assertNull(refused.data)

        val user = login("13700000001", "right")
        assertEquals(0, user.code)
        assertEquals("13700000001", user.data.phone)
        // A successful login carries a token that is not empty.
        assertTrue(user.data.token.isNotEmpty())
    }

    @Test
    fun anUnauthorizedAnswerEndsTheSessionAndShowsLogin() {
        // A session with a token the server never issued.
        UserSession.getInstance().saveUser(UserBean().apply { phone = "13700000002"; token = "expired" })
        val response = runBlocking { repository.getShareInfo(0) }
        // The call yields the same code as ResponseBase.obtainError, the session is cleared and
        // LoginActivity is the next activity started.
        assertEquals(ResponseBase.obtainError<Any>().code, response.code)
        assertNull(UserSession.getInstance().userInfo)
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun aLockInstalledOrEditedWithoutAMacIsStillSent() {
        // This user has type 2, where the other tests use 1.
        server.addUser("13700000003", "pw", "Installer", 2)
        UserSession.getInstance().saveUser(login("13700000003", "pw").data)
        val installed = runBlocking {
            // The last two arguments are null, and the call must still reach the server and
            // succeed.
            repository.lockInstall("TMC_C00000000001", "13700000003", "13300000003", "Landlord", "Road 3", "Room 3", "Project", null, null)
        }
        assertEquals(0, installed.code)
        val edited = runBlocking {
            repository.updateDevice("TMC_C00000000001", "13700000003", "13300000003", null, "Road 4", "Room 4", "Project", null, null)
        }
        assertEquals(0, edited.code)
    }
}
