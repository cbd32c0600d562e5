/*
 * Binds a customer's reservations to list rows. Each row shows the reservation code, property
 * name, formatted stay dates, total price, a status label with a background chosen from the
 * status, and the first listing image. `ListAdapter` hands each item to
 * `ReservationViewHolder.bind`, and `ReservationDiffCallback` decides which rows change when a new
 * list is submitted. Taps on a row go back to the caller through `onReservationClick`.
 */
package com.example.myapplication.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.myapplication.R
import com.example.myapplication.data.api.models.ApiReservation
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The click callback is held by the adapter and reached from each holder, which is why
 * `ReservationViewHolder` is an inner class.
 */
class CustomerReservationAdapter(
    private val onReservationClick: (ApiReservation) -> Unit
) : ListAdapter<ApiReservation, CustomerReservationAdapter.ReservationViewHolder>(ReservationDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReservationViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_reservation_customer, parent, false)
        return ReservationViewHolder(view)
    }

    override fun onBindViewHolder(holder: ReservationViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    fun updateReservations(reservations: List<ApiReservation>) {
        // `toList()` gives `submitList` a new list instance, so the diff still runs when the
        // caller passes the same mutable list it already submitted.
        submitList(reservations.toList())
    }

    /**
     * Views are looked up once per holder, while `bind` runs again each time the row is recycled
     * for another reservation.
     */
    inner class ReservationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imageViewProperty: ImageView = itemView.findViewById(R.id.imageViewProperty)
        private val textViewReservationCode: TextView = itemView.findViewById(R.id.textViewReservationCode)
        private val textViewPropertyTitle: TextView = itemView.findViewById(R.id.textViewPropertyTitle)
        private val textViewDates: TextView = itemView.findViewById(R.id.textViewDates)
        private val textViewTotalPrice: TextView = itemView.findViewById(R.id.textViewTotalPrice)
        private val textViewStatus: TextView = itemView.findViewById(R.id.textViewStatus)

        fun bind(reservation: ApiReservation) {
            textViewReservationCode.text = "Code: ${reservation.reservation_code}"
            // A null listing shows "Unknown Property" instead of an empty title.
            textViewPropertyTitle.text = reservation.listing?.name ?: "Unknown Property"

            // Format dates
            val dateFormat = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
            // Each date is parsed on its own as "yyyy-MM-dd", and a failed parse turns into null
            // rather than throwing out of `bind`.
            val startDate = try {
                SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(reservation.start_date)
            } catch (e: Exception) {
                null
            }
            val endDate = try {
                SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(reservation.end_date)
            } catch (e: Exception) {
                null
            }

            // Both dates must parse for the range to show, in the "MMM dd, yyyy" form of the
            // device locale. If either one fails, the whole range is replaced by the fallback
            // text.
            val dateRange = if (startDate != null && endDate != null) {
                "${dateFormat.format(startDate)} - ${dateFormat.format(endDate)}"
            } else {
                "Dates not available"
            }
            textViewDates.text = dateRange

            // Set price
            textViewTotalPrice.text = "₱${String.format("%.2f", reservation.total_price)}"

            // Set status
            textViewStatus.text = reservation.status.replaceFirstChar { it.uppercase() }
            // The background is looked up from the raw status, not the capitalised text, and
            // `getStatusBackground` lowercases it, so "Confirmed" and "confirmed" match the same
            // way.
            textViewStatus.setBackgroundResource(getStatusBackground(reservation.status))

            // Load property image
            val imageUrl = reservation.listing?.images?.firstOrNull()?.path
            // Only the first image's path is used. A null or empty path sets the placeholder
            // directly and skips Glide.
            if (imageUrl.isNullOrEmpty()) {
                imageViewProperty.setImageResource(R.drawable.ic_placeholder)
            } else {
                Glide.with(itemView.context)
                    .load("https://listings.example/storage/$imageUrl")
                    .placeholder(R.drawable.ic_placeholder)
                    .error(R.drawable.ic_placeholder)
                    .into(imageViewProperty)
            }

            // Handle clicks
            itemView.setOnClickListener {
                // The listener is set again on every bind, so a recycled row reports the
                // reservation it is now showing.
                onReservationClick(reservation)
            }
        }

        private fun getStatusBackground(status: String): Int {
            // "completed" shares the confirmed background. Any status not listed falls back to the
            // pending background.
            return when (status.lowercase()) {
                "pending" -> R.drawable.bg_status_pending
                "confirmed" -> R.drawable.bg_status_confirmed
                "cancelled" -> R.drawable.bg_status_cancelled
                "completed" -> R.drawable.bg_status_confirmed
                else -> R.drawable.bg_status_pending
            }
        }
    }

    class ReservationDiffCallback : DiffUtil.ItemCallback<ApiReservation>() {
        override fun areItemsTheSame(oldItem: ApiReservation, newItem: ApiReservation): Boolean {
            // Rows are matched by `id`, so a reservation whose other fields change is redrawn in
            // place rather than removed and re-inserted.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: ApiReservation, newItem: ApiReservation): Boolean {
            // This relies on `ApiReservation`'s `equals`, and any difference it reports rebinds
            // the row.
            return oldItem == newItem
        }
    }
}
