/*
 * Shows scan results in a RecyclerView, one row per ApiScanResult. updateScans hands a list to
 * ListAdapter's submitList, which uses ScanResultDiffCallback to find the rows that changed.
 * onCreateViewHolder then inflates the rows, and onBindViewHolder passes each item to the holder's
 * bind, which fills in the row's icon and text fields. Rows are matched across lists by timestamp
 * and are redrawn only when the whole result differs.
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
import com.example.myapplication.R
import com.example.myapplication.data.api.models.ApiScanResult
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class ScanResultAdapter : ListAdapter<ApiScanResult, ScanResultAdapter.ScanResultViewHolder>(ScanResultDiffCallback()) {
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScanResultViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_scan_result, parent, false)
        return ScanResultViewHolder(view)
    }
    
    override fun onBindViewHolder(holder: ScanResultViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
    
    fun updateScans(scans: List<ApiScanResult>) {
        // A fresh list is submitted, so a later change to the caller's list cannot alter the list
        // the differ holds. ListAdapter ignores a resubmission of the same list instance, so a new
        // copy also makes sure the list is taken in.
        submitList(scans.toList())
    }
    
    /**
     * Each holder looks its views up once, when it is created, and reuses them on every bind as
     * RecyclerView recycles the row.
     */
    inner class ScanResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        
        private val imageViewAction: ImageView = itemView.findViewById(R.id.imageViewAction)
        private val textViewAction: TextView = itemView.findViewById(R.id.textViewAction)
        private val textViewMessage: TextView = itemView.findViewById(R.id.textViewMessage)
        private val textViewTimestamp: TextView = itemView.findViewById(R.id.textViewTimestamp)
        private val textViewReservationCode: TextView = itemView.findViewById(R.id.textViewReservationCode)
        private val textViewGuestName: TextView = itemView.findViewById(R.id.textViewGuestName)
        private val textViewPropertyTitle: TextView = itemView.findViewById(R.id.textViewPropertyTitle)
        
        /**
         * The action is compared after lowercase(), so "CheckIn" and "CHECKOUT" match as well. Any
         * other action shows the error icon and "Invalid".
         */
        fun bind(scanResult: ApiScanResult) {
            // Set action icon and text based on action type
            when (scanResult.action.lowercase()) {
                "checkin" -> {
                    imageViewAction.setImageResource(R.drawable.ic_check_in)
                    textViewAction.text = "Check-in"
                }
                "checkout" -> {
                    imageViewAction.setImageResource(R.drawable.ic_check_in)
                    textViewAction.text = "Check-out"
                }
                else -> {
                    imageViewAction.setImageResource(R.drawable.ic_error)
                    textViewAction.text = "Invalid"
                }
            }
            
            // Set message
            textViewMessage.text = scanResult.message
            
            // Set timestamp
            scanResult.timestamp?.let { timestamp ->
                try {
                    // This output format uses the device's default time zone, so the UTC time
                    // parsed below is shown in local time.
                    val dateFormat = SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault())
                    // The timestamp is UTC. Only the first three fraction digits are read, as
                    // milliseconds; the rest of the six and the 'Z' are left off.
                    val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault())
                    inputFormat.timeZone = TimeZone.getTimeZone("UTC")
                    // take(23) keeps exactly the yyyy-MM-dd'T'HH:mm:ss.SSS part, which is 23
                    // characters long. A string that lacks those fields makes parse throw and
                    // falls to the catch below.
                    val date = inputFormat.parse(timestamp.take(23))
                    textViewTimestamp.text = date?.let { dateFormat.format(it) } ?: "Just now"
                } catch (e: Exception) {
                    // A timestamp that cannot be parsed and a null timestamp both end up showing
                    // "Just now".
                    textViewTimestamp.text = "Just now"
                }
            } ?: run {
                textViewTimestamp.text = "Just now"
            }
            
            // Set reservation details
            textViewReservationCode.text = scanResult.reservation_code ?: "N/A"
            // Each missing reservation field shows "N/A" on its own, so a row can mix real and
            // placeholder values.
            textViewGuestName.text = scanResult.guest_name ?: "N/A"
            textViewPropertyTitle.text = scanResult.title ?: "N/A"
        }
    }
    
    /**
     * Two results with equal timestamps, including two null timestamps, count as the same row.
     * Such a row is then rebound only if areContentsTheSame reports a difference, and that check
     * relies on ApiScanResult's equals.
     */
    class ScanResultDiffCallback : DiffUtil.ItemCallback<ApiScanResult>() {
        override fun areItemsTheSame(oldItem: ApiScanResult, newItem: ApiScanResult): Boolean {
            return oldItem.timestamp == newItem.timestamp
        }
        
        override fun areContentsTheSame(oldItem: ApiScanResult, newItem: ApiScanResult): Boolean {
            return oldItem == newItem
        }
    }
}
