// Stand-in for AtomicXCore's (TUIKit) room core (outside SDK over the native room engine TUIRoomEngine, not
// served): the room state and controller that the vendored room callbacks update, the registry of joined
// rooms, and the mapping from engine models to room models. The engine stand-in holds no rooms, so the
// fetches find nothing new.
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.device.DeviceType
import io.trtc.tuikit.atomicxcore.api.room.DeviceRequestInfo
import io.trtc.tuikit.atomicxcore.api.room.RoomCall
import io.trtc.tuikit.atomicxcore.api.room.RoomInfo
import io.trtc.tuikit.atomicxcore.api.room.RoomListener
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantStatus
import io.trtc.tuikit.atomicxcore.api.room.RoomStatus
import io.trtc.tuikit.atomicxcore.api.room.RoomUser
import io.trtc.tuikit.atomicxcore.impl.live.StoreLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import java.util.concurrent.CopyOnWriteArrayList

class RoomException(val code: Int, override val message: String) : Exception(message)

data class UserDeviceRequests(val userId: String, val deviceRequests: Map<DeviceType, TUIRoomDefine.Request>)

class ResultState(val operator: StateFlow<RoomUser> = MutableStateFlow(RoomUser()))

/** Listeners of one kind; each event is a call on every listener. */
class ListenerList<L> {
    private val listeners = CopyOnWriteArrayList<L>()
    fun add(listener: L) { listeners += listener }
    fun remove(listener: L) { listeners -= listener }
    fun emit(event: (L) -> Unit) = listeners.forEach(event)
    fun notify(event: L.() -> Unit) = listeners.forEach(event)
}

class RoomState {
    val logger = StoreLogger("RoomStore")
    val currentRoom = MutableStateFlow(RoomInfo())
    val roomList = MutableStateFlow(emptyList<RoomInfo>())
    val scheduledRoomList = MutableStateFlow(emptyList<RoomInfo>())
    val scheduledRoomCursor = MutableStateFlow("")
    val eventBus = ListenerList<RoomListener>()

    /** The attendees kept, then the joined ones not among them. */
    fun mergeAttendees(kept: List<RoomUser>, joined: List<RoomUser>): List<RoomUser> =
        kept + joined.filter { j -> kept.none { it.userID == j.userID } }
}

class RoomUserState { val owner = RoomUser() }

class RoomUserProfile { var label = "" }

class RoomController(roomID: String) {
    val logger = StoreLogger("RoomController")
    val roomEngine: TUIRoomEngine = TUIRoomEngine.sharedInstance()
    val service: TUIRoomEngine get() = roomEngine
    val coroutineScope: CoroutineScope = MainScope()
    var roomInfo = RoomInfo(roomID = roomID)
    val userState = RoomUserState()
    val userProfile = RoomUserProfile()
    val participantNotifier = ListenerList<RoomParticipantListener>()
    val localParticipant = MutableStateFlow(RoomParticipant())
    val participants = MutableStateFlow(emptyList<RoomParticipant>())
    val cursor = MutableStateFlow("")
    private val applications = MutableStateFlow(emptyList<DeviceRequestInfo>())
    private val invitations = MutableStateFlow(emptyList<DeviceRequestInfo>())
    internal val deviceRequests = DeviceRequestRegistry(applications, invitations)
    var isFetching = false
    var isDataLoaded = false

    suspend fun updateRoomOwner(owner: RoomUser) {
        roomInfo = roomInfo.copy(roomOwner = owner)
    }

    suspend fun apiFetchRoomInfo(roomId: String) {
        if (roomId != roomInfo.roomID) throw RoomException(-2100, "room $roomId not joined")
    }

    suspend fun apiFetchRoomUsers(userId: String) {
        val self = TUIRoomEngine.getSelfInfo()
        if (participants.value.none { it.userID == self.userId }) {
            participants.update { it + RoomModelMapper.toRoomParticipant(self, RoomParticipantStatus.IN_ROOM) }
        }
    }

    suspend fun apiFetchRoomSettings(userId: String) {}

    fun publishRoomState() {
        localParticipant.value = participants.value.firstOrNull { it.userID == TUIRoomEngine.getSelfInfo().userId } ?: localParticipant.value
    }
}

/** Controllers of the joined rooms, by room ID then by owner key. */
class RoomRegistry {
    val roomControllers = mutableMapOf<String, MutableMap<String, Any>>()
    fun unregisterRoom(roomID: String) { roomControllers.remove(roomID) }
}

object RoomRegistryProvider {
    private val registry = RoomRegistry()
    fun getRegistry() = registry
}

class RoomLookup {
    private val rooms = mutableMapOf<String, RoomController>()
    fun removeRoom(roomID: String?) { rooms.remove(roomID) }

    companion object {
        val instance = RoomLookup()
    }
}

internal fun <T> MutableStateFlow<List<T>>.addEntity(item: T, key: (T) -> Any) =
    update { list -> if (list.any { key(it) == key(item) }) list else list + item }

internal fun <T> MutableStateFlow<List<T>>.updateEntity(item: T, key: (T) -> Any) =
    update { list -> list.map { if (key(it) == key(item)) item else it } }

internal val RoomScheduleFilter: (RoomInfo) -> Any = { it.roomID }

internal class RoomWillStartEvent(private val roomInfo: RoomInfo) : (RoomListener) -> Unit {
    override fun invoke(listener: RoomListener) = listener.onRoomWillStart(roomInfo)
}

object RoomModelMapper {
    fun toUser(user: TUIRoomDefine.UserInfo) = RoomUser(user.userId ?: "", user.userName ?: "", user.avatarUrl ?: "")
    fun toRoomUser(user: TUIRoomDefine.UserInfo) = toUser(user)
    fun toDeviceRequest(request: TUIRoomDefine.Request) = DeviceRequestInfo(
        request.requestId ?: "", request.fromUser.userId ?: "", request.toUser.userId ?: "", request.content ?: "", request.timestamp,
    )
    fun toDeviceRequestInfo(request: TUIRoomDefine.Request) = toDeviceRequest(request)
    fun toRoomParticipant(user: TUIRoomDefine.UserInfo, status: RoomParticipantStatus) =
        RoomParticipant(user.userId ?: "", user.userName ?: "", user.avatarUrl ?: "", user.nameCard ?: "", status)
    fun toRoomInfo(room: TUIRoomDefine.RoomInfo, status: RoomStatus) = RoomInfo(
        roomID = room.roomId ?: "", roomName = room.name ?: "",
        roomOwner = RoomUser(room.ownerId ?: "", room.ownerName ?: "", room.ownerAvatarUrl ?: ""), roomStatus = status,
    )
    fun toCall(invitation: TUIConferenceInvitationManager.Invitation) =
        RoomCall(toUser(invitation.inviter), toUser(invitation.invitee), invitation.status.name)
}

object RoomInfoConverter {
    fun convertConferenceInfo(conference: TUIConferenceListManager.ConferenceInfo) = conference.toRoomInfo()
    fun convertUserInfo(user: TUIRoomDefine.UserInfo) = RoomModelMapper.toUser(user)
}

fun TUIRoomDefine.RoomInfo.toRoomInfo(status: RoomStatus) = RoomModelMapper.toRoomInfo(this, status)

fun TUIRoomDefine.UserInfo.toRoomUser() = RoomModelMapper.toRoomUser(this)

fun TUIConferenceInvitationManager.Invitation.toInvitation() = RoomModelMapper.toCall(this)

fun TUIConferenceListManager.ConferenceInfo.toRoomInfo() = RoomModelMapper.toRoomInfo(
    basicRoomInfo,
    if (status == TUIConferenceListManager.ConferenceStatus.RUNNING) RoomStatus.RUNNING else RoomStatus.SCHEDULED,
).copy(
    scheduledStartTime = scheduleStartTime, scheduledEndTime = scheduleEndTime,
    scheduleAttendees = scheduleAttendees.map { it.toRoomUser() },
)
