/*
 * Lists properties in item_property_horizontal rows, reusing PropertyAdapter's view holder and
 * diff callback, so binding, image loading and the card click work as in the grid.
 * onBindViewHolder wires only the row click and sets no edit or delete listeners.
 */
package com.example.myapplication.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.example.myapplication.Property
import com.example.myapplication.R

/**
 * The home screen's nearby row: PropertyAdapter's cards in a narrower layout, without edit or delete.
 */
class PropertyHorizontalAdapter(
    private val onClick: (Property) -> Unit
) : ListAdapter<Property, PropertyAdapter.PropertyViewHolder>(PropertyAdapter.PropertyDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PropertyAdapter.PropertyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_property_horizontal, parent, false)
        return PropertyAdapter.PropertyViewHolder(view)
    }

    override fun onBindViewHolder(holder: PropertyAdapter.PropertyViewHolder, position: Int) {
        holder.bind(getItem(position), onClick)
    }
}
