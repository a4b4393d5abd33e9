package app.support

import java.util.Collections
import java.util.WeakHashMap

/**
 * The screens that take part in the app's event bus, held weakly, apart from EventBus's own
 * registration.
 */
class BusRegistry {
    private val members: MutableSet<Any> = Collections.newSetFromMap(WeakHashMap())

    fun register(member: Any) {
        members.add(member)
    }

    fun isRegistered(member: Any) = members.contains(member)

    companion object {
        val instance = BusRegistry()
    }
}
