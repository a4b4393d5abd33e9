package app.adapter

/** A tap on the item at position of a list adapter. */
interface ItemClickListener {
    fun onItemClick(position: Int)
}
