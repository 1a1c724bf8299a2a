/*
 * Shows a list of donation amounts as rows, each displayed as "$" followed by a comma-grouped
 * amount with two decimals. Tapping a row first calls the click listener. It then records the row
 * position as the selected index and posts the amount, without commas, to the view model. While
 * binding, a row whose position equals the stored index gets a primary-colour stroke, and every
 * other row gets a white one. A row's stroke changes only when that row is bound again.
 */
package com.obvomex.ObvoMex.donation

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.utils.AppUtils
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class DonationAmountRecycleAdapter(val ar:List<Double>,val viewModel:DonationViewModel,val activity:AppCompatActivity,private val listner:onItemClickListner):RecyclerView.Adapter<DonationAmountRecycleAdapter.DonationAmountViewHolder>() {

    interface onItemClickListner{
        fun onclick()
    }

    class DonationAmountViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
        val amounttext:RobotoMediumTextView = itemView.findViewById(R.id.amounttext)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DonationAmountViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.donationamountrow,parent,false)
        return DonationAmountViewHolder(view)
    }

    override fun onBindViewHolder(holder: DonationAmountViewHolder, position: Int) {
        val amount =  decimalFormatCommafy(ar.get(position))
        holder.amounttext.text = "$" + "${amount}"

        holder.amounttext.setOnClickListener {
            listner.onclick()
            viewModel.donationlistselectedindex.value = position
            // Example: 1234.5 is formatted as "1,234.50", and the posted value is "1234.50".
            viewModel.donationamount.postValue(decimalFormatCommafy(ar.get(position)).replace(",",""))

        }
        if(viewModel.donationlistselectedindex.value == null || viewModel.donationlistselectedindex.value != position){
            // The cast requires each row's background to be a GradientDrawable; any other drawable
            // throws here.
            val shape = holder.amounttext.background as GradientDrawable
            shape.setStroke(2, activity.resources.getColor(R.color.white))
        }
        else{
            val shape = holder.amounttext.background as GradientDrawable
            shape.setStroke(2, AppUtils.getObvomexPrimaryColorCms(activity))
        }
    }

    override fun getItemCount(): Int {
        return ar.size
    }

    // Formats the amount with two decimals and groups the integer part with commas
    private fun decimalFormatCommafy(d: Double): String{
        // Example: 1234567.891 becomes "1234567.89" and is split into "1234567" and ".89". The
        // integer part is grouped to "1,234,567", giving "1,234,567.89".
        var s = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US)).format(d)
        var f = ""
        val dec: List<String> = s.split(".")

        if(dec.size == 2){
            f = ".${dec[1]}"
            s = dec[0]
        }

        var double = s.toDouble()
        s = DecimalFormat("###,###", DecimalFormatSymbols(Locale.US)).format(double)

        return s + f


    }

    /**
     * Counts decimal digits by dividing by ten until zero, so 0 returns 0 and 4567 returns 4.
     */
    fun countDig(n: Int): Int {
        var n = n
        var count = 0
        while (n != 0) {
            n /= 10
            ++count
        }
        return count
    }
    /**
     * For 4567, p becomes 1000 and D becomes 4. Every "4" is then stripped from the text, leaving
     * "567", and the result is "4,567". Both values are also printed to standard output.
     */
    fun getDecimalOrder(n: Int): String {
        val placeVal = countDig(n)
        var p = 1
        for (i in 1 until placeVal) {
            p *= 10
        }
        val D = n / p
        val m = n.toString().replace(D.toString(), "")
        println("D : $D")
        println("Total : $m")
        return "$D,$m"
    }
}
