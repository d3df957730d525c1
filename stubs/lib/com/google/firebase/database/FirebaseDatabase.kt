// Stand-in for the Firebase Realtime Database (a hosted service, not served here): a small
// in-memory tree of values, addressed by child paths, whose listeners are told on the main looper.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper

class FirebaseDatabase private constructor() {
    internal val root = LinkedHashMap<String, Any?>()
    internal val listeners = ArrayList<Pair<List<String>, ValueEventListener>>()

    fun getReference(): DatabaseReference = DatabaseReference(this, emptyList())

    internal fun valueAt(path: List<String>): Any? {
        var node: Any? = root
        for (segment in path) node = (node as? Map<*, *>)?.get(segment) ?: return null
        return node
    }

    internal fun write(path: List<String>, value: Any?) {
        var node = root
        for (segment in path.dropLast(1)) {
            @Suppress("UNCHECKED_CAST")
            node = node.getOrPut(segment) { LinkedHashMap<String, Any?>() } as? LinkedHashMap<String, Any?>
                ?: LinkedHashMap<String, Any?>().also { node[segment] = it }
        }
        if (value == null) node.remove(path.last()) else node[path.last()] = value
        // Listeners on the changed path, on its ancestors and on its descendants see the change.
        listeners.filter { (at, _) -> at.zip(path).all { (a, b) -> a == b } }.forEach { (at, listener) ->
            notify(at, listener)
        }
    }

    internal fun notify(path: List<String>, listener: ValueEventListener) {
        val snapshot = DataSnapshot(path.lastOrNull(), copy(valueAt(path)))
        Handler(Looper.getMainLooper()).post {
            if (listeners.any { it.second === listener }) listener.onDataChange(snapshot)
        }
    }

    private fun copy(value: Any?): Any? =
        if (value is Map<*, *>) value.entries.associateTo(LinkedHashMap()) { it.key.toString() to copy(it.value) } else value

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}

class DatabaseReference internal constructor(private val database: FirebaseDatabase, private val path: List<String>) {

    fun child(pathString: String): DatabaseReference =
        DatabaseReference(database, path + pathString.split("/").filter { it.isNotEmpty() })

    fun setValue(value: Any?) {
        // On the root path this stub clears the whole tree and ignores the value, unlike Firebase,
        // which writes the given value there; it also returns nothing, where Firebase returns a
        // Task.
        if (path.isEmpty()) database.root.clear() else database.write(path, value)
    }

    fun removeValue() = setValue(null)

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.listeners.add(path to listener)
        database.notify(path, listener)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) {
        database.listeners.removeAll { it.second === listener }
    }
}

class DataSnapshot internal constructor(val key: String?, @JvmField val value: Any?) {

    val children: Iterable<DataSnapshot>
        get() = (value as? Map<*, *>)?.map { DataSnapshot(it.key.toString(), it.value) } ?: emptyList()

    fun getValue(): Any? = value
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

class DatabaseError
