/*
 * Draws two attendance chart cards in Jetpack Compose: one from a single student's
 * StudentChartData and one from an admin's AdminDashboardData. Each card turns its counts into a
 * list of ChartSegment values with fixed colors and passes it to the private DonutWithLegend,
 * which draws proportional arcs on a Canvas beside a legend of the same segments. Under the donut
 * each card can add a row of bars. The student card draws one bar per day, with a height set by
 * that day's status. The admin card draws one stacked bar per trend point, all scaled against the
 * largest totalMasuk. Nothing is remembered between compositions; every value is recomputed from
 * the passed data.
 */
package id.sch.sman1pundong.presensi.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.BarChart
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import id.sch.sman1pundong.presensi.data.AdminDashboardData
import id.sch.sman1pundong.presensi.data.StudentChartData
import id.sch.sman1pundong.presensi.ui.theme.brandAmber
import id.sch.sman1pundong.presensi.ui.theme.brandBg
import id.sch.sman1pundong.presensi.ui.theme.brandBlue
import id.sch.sman1pundong.presensi.ui.theme.brandBorder
import id.sch.sman1pundong.presensi.ui.theme.brandInk
import id.sch.sman1pundong.presensi.ui.theme.brandMuted
import id.sch.sman1pundong.presensi.ui.theme.dangerRed
import id.sch.sman1pundong.presensi.ui.theme.successGreen
import id.sch.sman1pundong.presensi.ui.theme.successSoft

/**
 * Category colors shared by the donut, the legend and both bar rows, so a status keeps one color
 * everywhere on a card. ChartMissing is used only by the admin card's Belum Masuk segment.
 */
private val ChartOnTime = successGreen
private val ChartLate = brandAmber
private val ChartExcused = brandBlue
private val ChartAlpa = dangerRed
private val ChartMissing = Color(0xFFCBD5E1)

/**
 * Draws a ring split into arcs sized by each segment's value, with centerValue over centerLabel in
 * its middle. To its right sits a legend listing every segment in list order, including segments
 * whose value is 0.
 */
@Composable
private fun DonutWithLegend(
    segments: List<ChartSegment>,
    centerValue: String,
    centerLabel: String
) {
    // Sum of all segment values, clamped so a negative sum counts as 0 and shows the empty ring.
    // For example, values 3, 1, 0 and 0 give a total of 4.
    val total = segments.sumOf { it.value }.coerceAtLeast(0)
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.size(116.dp),
            contentAlignment = Alignment.Center
        ) {
            Canvas(modifier = Modifier.fillMaxSize().padding(8.dp)) {
                // A stroke is centred on the arc's path, so the arc box is shrunk by one stroke
                // width and shifted by half a stroke. This keeps the whole ring inside the canvas.
                // For example, a 100 px canvas with a 14 px stroke gives an 86 px arc box at
                // offset 7.
                val stroke = 14.dp.toPx()
                val arcSize = Size(size.width - stroke, size.height - stroke)
                val topLeft = Offset(stroke / 2f, stroke / 2f)
                // A zero total draws one full grey ring instead of colored arcs. This also keeps
                // the sweep division below from ever dividing by 0.
                if (total == 0) {
                    drawArc(
                        color = brandBorder,
                        startAngle = 0f,
                        sweepAngle = 360f,
                        useCenter = false,
                        topLeft = topLeft,
                        size = arcSize,
                        style = Stroke(width = stroke)
                    )
                } else {
                    // Angles run clockwise from 3 o'clock, so starting at -90 puts the first
                    // segment's arc at 12 o'clock.
                    var start = -90f
                    segments.forEach { seg ->
                        if (seg.value <= 0) return@forEach
                        // Each sweep is the segment's share of 360 degrees. For example, values 3
                        // and 1 out of a total of 4 give 270 and 90 degrees.
                        val sweep = seg.value.toFloat() / total * 360f
                        // Butt caps end each arc exactly at its angle, so neighbouring arcs meet
                        // without rounded ends overlapping.
                        drawArc(
                            color = seg.color,
                            startAngle = start,
                            sweepAngle = sweep,
                            useCenter = false,
                            topLeft = topLeft,
                            size = arcSize,
                            style = Stroke(width = stroke, cap = StrokeCap.Butt)
                        )
                        // Advancing start by the drawn sweep chains the arcs end to end around the
                        // ring.
                        start += sweep
                    }
                }
            }
            // Because it is placed in the same Box after the Canvas, this centred text is drawn
            // over the middle of the ring.
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = centerValue,
                    color = brandInk,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(text = centerLabel, color = brandMuted, fontSize = 10.sp)
            }
        }
        // Weight 1 gives the legend all the row width left after the 116 dp donut and the 16 dp
        // gap.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            segments.forEach { seg ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier
                            .size(9.dp)
                            .clip(CircleShape)
                            .background(seg.color)
                    )
                    Spacer(Modifier.width(8.dp))
                    // The weighted label takes the free space, which pushes the count to the right
                    // edge of the legend row.
                    Text(seg.label, color = brandInk, fontSize = 12.sp, modifier = Modifier.weight(1f))
                    Text(
                        "${seg.value}",
                        color = brandInk,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}

/**
 * Shows a student's summary as a donut with a Hadir percentage badge in the header. When
 * chart.daily has entries, a row of per-day status bars is added below. The title can be replaced,
 * and has a default.
 */
@Composable
fun StudentAttendanceChartCard(chart: StudentChartData, title: String = "Grafik Kehadiran (30 Hari)") {
    val s = chart.summary
    // Izin and sakit are added together into one segment, so this donut has four slices and no
    // Belum Masuk slice.
    val segments = listOf(
        ChartSegment("Tepat Waktu", s.tepatWaktu, ChartOnTime),
        ChartSegment("Terlambat", s.terlambat, ChartLate),
        ChartSegment("Izin / Sakit", s.izin + s.sakit, ChartExcused),
        ChartSegment("Alpa", s.alpa, ChartAlpa)
    )

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, brandBorder)
    ) {
        Column(modifier = Modifier.padding(16.dp), horizontalAlignment = Alignment.Start) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Rounded.BarChart, null, tint = brandBlue, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(6.dp))
                    Text(title, color = brandInk, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
                Surface(
                    shape = RoundedCornerShape(50),
                    color = successSoft
                ) {
                    // hadirPercent is put into the text as it is, with no rounding or range check
                    // here.
                    Text(
                        "Hadir ${s.hadirPercent}%",
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                        color = successGreen,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
            // The centre shows totalMasuk, which is read separately from the segments. The ring's
            // proportions come only from the four segment values.
            DonutWithLegend(
                segments = segments,
                centerValue = "${s.totalMasuk}",
                centerLabel = "Tercatat"
            )
            // With no daily entries, the whole trend panel, including its heading, is left out.
            if (chart.daily.isNotEmpty()) {
                Spacer(Modifier.height(14.dp))
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = brandBg,
                    border = BorderStroke(1.dp, brandBorder),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Column(Modifier.padding(12.dp), horizontalAlignment = Alignment.Start) {
                        Text(
                            "Tren 14 Hari Terakhir (tanggal)",
                            color = brandMuted,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        Spacer(Modifier.height(10.dp))
                        // The 74 dp row aligns its columns to the bottom, so every bar grows
                        // upward from a common baseline.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(74.dp),
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.Bottom
                        ) {
                            // Bar height shows a status, not a count. Each status maps to a fixed
                            // fraction of the track; for example, TERLAMBAT fills 0.74 of it. IZIN
                            // and SAKIT share one height and color. Any other status string falls
                            // to a short 0.16 bar in the border color.
                            chart.daily.forEach { day ->
                                val (h, col) = when (day.status) {
                                    "TEPAT_WAKTU" -> 1.0f to ChartOnTime
                                    "TERLAMBAT" -> 0.74f to ChartLate
                                    "IZIN", "SAKIT" -> 0.55f to ChartExcused
                                    "ALPA" -> 0.38f to ChartAlpa
                                    else -> 0.16f to brandBorder
                                }
                                // Keeps the text before the first slash, or the whole label if
                                // there is no slash. For example, a label "5/11" becomes "5".
                                val dayOfMonth = day.label.substringBefore("/")
                                // Weight 1 gives every day an equal share of the row width, so
                                // more entries make narrower columns.
                                Column(
                                    modifier = Modifier.weight(1f).fillMaxHeight(),
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    verticalArrangement = Arrangement.Bottom
                                ) {
                                    // The grey track takes all the column height left over after
                                    // the spacer and the day text. It anchors its content to the
                                    // bottom centre.
                                    Box(
                                        modifier = Modifier
                                            .weight(1f)
                                            .width(10.dp)
                                            .clip(RoundedCornerShape(4.dp))
                                            .background(Color(0xFFE9EEF5)),
                                        contentAlignment = Alignment.BottomCenter
                                    ) {
                                        // The colored fill is h of the track's height and sits at
                                        // the track's bottom. For example, h of 0.55 fills just
                                        // over half of the track.
                                        Box(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .fillMaxHeight(h)
                                                .clip(RoundedCornerShape(4.dp))
                                                .background(col)
                                        )
                                    }
                                    Spacer(Modifier.height(4.dp))
                                    Text(
                                        dayOfMonth,
                                        color = brandMuted,
                                        fontSize = 9.sp,
                                        textAlign = TextAlign.Center
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows today's school-wide counts as a five-slice donut, with totalStudents in the centre and
 * dash.date in the header. When dash.trend has entries, one stacked bar per trend point is added
 * below.
 */
@Composable
fun AdminAttendanceChartCard(dash: AdminDashboardData) {
    val segments = listOf(
        ChartSegment("Tepat Waktu", dash.tepatWaktu, ChartOnTime),
        ChartSegment("Terlambat", dash.terlambat, ChartLate),
        ChartSegment("Izin / Sakit", dash.izin + dash.sakit, ChartExcused),
        ChartSegment("Alpa", dash.alpa, ChartAlpa),
        ChartSegment("Belum Masuk", dash.belumMasuk, ChartMissing)
    )
    // The largest totalMasuk across the trend points, never below 1. For example, totals 12, 40
    // and 0 give 40; all zeros, or an empty trend, give 1. This keeps the fraction divisions below
    // away from division by zero.
    val trendMax = (dash.trend.maxOfOrNull { it.totalMasuk } ?: 1).coerceAtLeast(1)

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, brandBorder)
    ) {
        Column(modifier = Modifier.padding(16.dp), horizontalAlignment = Alignment.Start) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Rounded.BarChart, null, tint = brandBlue, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(6.dp))
                    Text("Grafik Kehadiran Siswa", color = brandInk, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                }
                // The date string is shown exactly as supplied, with no formatting here.
                Text(dash.date, color = brandMuted, fontSize = 11.sp)
            }
            Spacer(Modifier.height(12.dp))
            DonutWithLegend(
                segments = segments,
                centerValue = "${dash.totalStudents}",
                centerLabel = "Siswa"
            )
            // With an empty trend, the whole trend panel is left out.
            if (dash.trend.isNotEmpty()) {
                Spacer(Modifier.height(14.dp))
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = brandBg,
                    border = BorderStroke(1.dp, brandBorder),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Column(Modifier.padding(12.dp), horizontalAlignment = Alignment.Start) {
                        Text(
                            "Tren Presensi Masuk 7 Hari Terakhir",
                            color = brandMuted,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        Spacer(Modifier.height(10.dp))
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(98.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Bottom
                        ) {
                            // Each trend point becomes one column of equal width. Inside it, from
                            // top to bottom, come its total, the stacked track and its label.
                            dash.trend.forEach { point ->
                                val total = point.totalMasuk
                                val denom = trendMax.toFloat()
                                Column(
                                    modifier = Modifier.weight(1f).fillMaxHeight(),
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    verticalArrangement = Arrangement.Bottom
                                ) {
                                    // The number above the bar is totalMasuk. The height of the
                                    // stack below is built from the four component counts instead.
                                    Text(
                                        "$total",
                                        color = brandMuted,
                                        fontSize = 10.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                    Spacer(Modifier.height(3.dp))
                                    // The weighted track fills the column height left over after
                                    // the total text, the spacers and the label. Its children are
                                    // stacked from the bottom.
                                    Column(
                                        modifier = Modifier
                                            .weight(1f)
                                            .width(18.dp)
                                            .clip(RoundedCornerShape(5.dp))
                                            .background(Color(0xFFE9EEF5)),
                                        verticalArrangement = Arrangement.Bottom,
                                        horizontalAlignment = Alignment.Start
                                    ) {
                                        // Every fraction uses the same trendMax, so the day with
                                        // the largest totalMasuk sets the scale for all bars. For
                                        // example, with trendMax 40, a day with 30 on time and 6
                                        // late gives 0.75 and 0.15. Fractions of 0 are skipped, as a
                                        // weight must be above 0.
                                        val fTepat = point.tepatWaktu / denom
                                        val fLate = point.terlambat / denom
                                        val fExcused = point.izinSakit / denom
                                        val fAlpa = point.alpa / denom
                                        // Each box weighs its fraction, so it takes that share of the
                                        // whole track; the spacer's weight leaves the rest empty
                                        // above. The boxes are emitted from alpa down to on-time, so
                                        // alpa sits at the top of the stack and on-time at the base.
                                        val fRest = 1f - fTepat - fLate - fExcused - fAlpa
                                        // If the fractions add up to more than 1, fRest is 0 or
                                        // less and no spacer is emitted. The boxes then split the
                                        // whole track by their relative weights. For example,
                                        // fractions 0.8 and 0.4 give a weight total of 1.2, so the
                                        // boxes take two thirds and one third of the track.
                                        if (fRest > 0) Spacer(Modifier.weight(fRest))
                                        if (fAlpa > 0) Box(
                                            modifier = Modifier.fillMaxWidth().weight(fAlpa).background(ChartAlpa)
                                        )
                                        if (fExcused > 0) Box(
                                            modifier = Modifier.fillMaxWidth().weight(fExcused).background(ChartExcused)
                                        )
                                        if (fLate > 0) Box(
                                            modifier = Modifier.fillMaxWidth().weight(fLate).background(ChartLate)
                                        )
                                        if (fTepat > 0) Box(
                                            modifier = Modifier.fillMaxWidth().weight(fTepat).background(ChartOnTime)
                                        )
                                    }
                                    Spacer(Modifier.height(4.dp))
                                    // The point's label is shown whole, without the slash trimming
                                    // used by the student card.
                                    Text(
                                        point.label,
                                        color = brandMuted,
                                        fontSize = 9.sp
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
