/*
 * Shows one list that mixes date headers with two kinds of booking rows in a RecyclerView.
 * getItemViewType gives OnlineReservation and Reservation elements the row type and gives
 * everything else the header type. onCreateViewHolder inflates a layout for that type, and
 * onBindViewHolder casts the holder back by checking the element's runtime class.
 * notifyBookingList swaps the whole list, isFromReservationHistory picks the row colours, and a
 * tap on a row sends the bound element to onItemClicked.
 */
package com.garrotra.mobilepos.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garrotra.mobilepos.R
import com.garrotra.mobilepos.data.model.DateHeader
import com.garrotra.mobilepos.data.model.OnlineReservation
import com.garrotra.mobilepos.data.model.Reservation

class StickyReservationHeaderAdapter(
    private var objects: List<Any>,
    var isFromReservationHistory: Boolean = false,
    var onItemClicked: (data: Any) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val VIEW_TYPE_DATE_HEADER = 0
        const val VIEW_TYPE_LIST_ITEM = 1
    }

    /**
     * Replaces the list reference and rebinds every row, because notifyDataSetChanged reports no
     * per-item changes.
     */
    fun notifyBookingList(objects: List<Any>) {
        this.objects = objects
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_DATE_HEADER) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_date_header, parent, false)
            DateHeaderViewHolder(view)
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_booking_row, parent, false)
            // Every view type other than the header gets the booking row layout.
            ViewHolderDate(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = objects[position]
        val isOnline = data is OnlineReservation
        Log.e("onBindViewHolder", "StickyReservationHeaderAdapter $isOnline")
        if (data is OnlineReservation) {
            // This cast holds only while getItemViewType maps OnlineReservation to
            // VIEW_TYPE_LIST_ITEM; if the two checks drift apart, the cast throws.
            val viewHolder = holder as ViewHolderDate
            // The listener is set again on every bind, so a recycled row reports the element it
            // currently shows rather than an older one.
            viewHolder.itemView.rootView.setOnClickListener {
                onItemClicked.invoke(data)
            }
            // The status check ignores case, so "pending" and "PENDING" also get the yellow
            // background and black text.
            if (data.status.equals("Pending", true)) {
                viewHolder.llBookingMain.backgroundTintList =
                    ContextCompat.getColorStateList(
                        holder.itemView.context,
                        R.color.mustered_yellow
                    )
                val color = ContextCompat.getColorStateList(
                    holder.itemView.context,
                    R.color.black
                )
                viewHolder.name.setTextColor(color)
                viewHolder.txtDateTime.setTextColor(color)
                viewHolder.guests.setTextColor(color)
            } else {
                // Any other status gets a white background with black text in history mode, and a
                // green background with white text otherwise.
                viewHolder.llBookingMain.backgroundTintList =
                    ContextCompat.getColorStateList(
                        holder.itemView.context,
                        if (isFromReservationHistory) R.color.white else R.color.chip_green_color
                    )
                val color = ContextCompat.getColorStateList(
                    holder.itemView.context,
                    if (isFromReservationHistory) R.color.black else R.color.white
                )
                viewHolder.name.setTextColor(color)
                viewHolder.txtDateTime.setTextColor(color)
                viewHolder.guests.setTextColor(color)
            }
            viewHolder.name.text = data.customer_name
            viewHolder.txtDateTime.text = data.booking_date
            viewHolder.guests.text = data.guest_count.toString()
        } else if (data is Reservation) {
            val viewHolder = holder as ViewHolderDate
            viewHolder.itemView.rootView.setOnClickListener {
                onItemClicked.invoke(data)
            }
            // Reservation rows have no status check, so colour depends only on history mode: white
            // with black text, or the disabled colour with white text.
            viewHolder.llBookingMain.backgroundTintList =
                ContextCompat.getColorStateList(
                    holder.itemView.context,
                    if (isFromReservationHistory) R.color.white else R.color.disabled_color
                )
            val color = ContextCompat.getColorStateList(
                holder.itemView.context,
                if (isFromReservationHistory) R.color.black else R.color.white
            )
            viewHolder.name.setTextColor(color)
            viewHolder.txtDateTime.setTextColor(color)
            viewHolder.guests.setTextColor(color)
            viewHolder.name.text = data.customer_name
            viewHolder.txtDateTime.text = data.reservation_date_time
            viewHolder.guests.text = data.diners.toString()
        } else if (data is DateHeader) {
            val dateHeaderViewHolder = holder as DateHeaderViewHolder
            dateHeaderViewHolder.tvDateHeader.text = data.date
        }
    }

    override fun getItemViewType(position: Int): Int {
        val data = objects[position]
        // For example, a list of [DateHeader, Reservation, OnlineReservation] yields the types 0,
        // 1, 1.
        return if (data is OnlineReservation || data is Reservation)
            VIEW_TYPE_LIST_ITEM
        else
            VIEW_TYPE_DATE_HEADER
    }

    override fun getItemCount(): Int {
        return objects.size
    }

    class DateHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvDateHeader: TextView = itemView.findViewById(R.id.tvDateHeader)
    }

    inner class ViewHolderDate(view: View) : RecyclerView.ViewHolder(view) {
        val llBookingMain: LinearLayout = view.findViewById(R.id.llBookingMain)
        val name: TextView = view.findViewById(R.id.name)
        val txtDateTime: TextView = view.findViewById(R.id.txtDateTime)
        val guests: TextView = view.findViewById(R.id.guests)
    }
}
