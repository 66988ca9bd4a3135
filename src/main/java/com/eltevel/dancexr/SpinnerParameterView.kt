/*
 * A horizontal row that pairs a label with a spinner, where the label and the string-array items
 * can come from XML attributes or be set in code. When the user picks an entry that differs from
 * the last known value, the registered suspend callback runs on the main dispatcher. While it
 * runs, a progress bar takes the spinner's place, and the spinner returns once the callback
 * finishes. The selectedItem setter and the selection listener share cachedValue, so selections
 * made from code do not fire the callback.
 */
package com.eltevel.dancexr

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SpinnerParameterView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val label: TextView
    private val spinner: Spinner
    private val loading: ProgressBar
    /**
     * Holds the last value seen by the selection listener or written through selectedItem; a
     * selection equal to it is ignored.
     */
    private lateinit var cachedValue: String

    var items: List<String> = emptyList()
        set(value) {
            field = value
            // Each new list gets a fresh adapter that uses the platform's simple spinner item and
            // dropdown layouts.
            val adapter =
                ArrayAdapter(context, android.R.layout.simple_spinner_item, value).apply {
                    setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                }
            spinner.adapter = adapter
        }

    var selectedItem: String
        get() {
            return spinner.selectedItem.toString()
        }
        set(value) {
            cachedValue = value
            // The value is cached first, so the listener call caused by setSelection finds a match
            // and returns early; indexOf gives -1 when the value is not in items.
            spinner.setSelection(items.indexOf(value))
        }

    var labelText: String
        get() {
            return label.text.toString()
        }
        set(value) {
            label.text = value
        }

    private var onItemSelected: (suspend (position: Int, value: String) -> Unit)? = null

    init {
        // Passing true for attachToRoot adds the layout's children to this view directly, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.spinner_parameter_view, this, true)
        orientation = HORIZONTAL
        label = findViewById(R.id.label)
        spinner = findViewById(R.id.spinner)
        loading = findViewById(R.id.loading)
        loading.visibility = GONE
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        attrs?.also {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SpinnerParameterView, 0, 0)
            try {
                // These assignments go through the labelText and items setters, so the label text
                // and an adapter are already in place while the attributes are read.
                labelText = typedArray.getString(R.styleable.SpinnerParameterView_label) ?: ""
                val itemsResId = typedArray.getResourceId(R.styleable.SpinnerParameterView_items, 0)
                if (itemsResId != 0) {
                    items = resources.getStringArray(itemsResId).toList()
                }
            } finally {
                // Recycling inside finally releases the TypedArray even if a read throws.
                typedArray.recycle()
            }
        }

        label.text = labelText
        // Replaces any adapter the items setter installed with one that uses the custom item
        // layout; any later assignment to items switches back to the platform layouts.
        spinner.adapter = ArrayAdapter(context, R.layout.spinner_item_view, items)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Skips repeat selections of the cached value, including the one triggered by the
                // selectedItem setter.
                if (selectedItem == cachedValue) {
                    return
                }
                cachedValue = selectedItem
                this@SpinnerParameterView.onItemSelected?.also {
                    // Each accepted selection starts a new main-thread coroutine, which hides the
                    // spinner behind the progress bar until the suspend callback returns.
                    CoroutineScope(Dispatchers.Main).launch {
                        loading.visibility = VISIBLE
                        spinner.visibility = GONE
                        it(position, selectedItem)
                        loading.visibility = GONE
                        spinner.visibility = VISIBLE
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * Passing null removes the callback; after that, selections only update cachedValue.
     */
    fun setOnItemSelectedListener(onItemSelected: (suspend (position: Int, value: String) -> Unit)?) {
        this.onItemSelected = onItemSelected
    }
}
