/*
 * Shows a bug-report screen with a header and back action over a scrollable column holding
 * instruction text with an embedded link, the report ID offered for copying, and a note about that
 * ID. The ID comes from the view model's bugReportID state, so the screen recomposes whenever that
 * value changes. contactText joins three string resources into one annotated text and styles only
 * the middle one as a link.
 */
package com.draveno.www.ui.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.viewmodel.compose.viewModel

import com.draveno.www.R
import com.draveno.www.ui.theme.getDefaultTextColor
import com.draveno.www.ui.theme.getLink
import com.draveno.www.ui.util.ClipboardValueView
import com.draveno.www.ui.util.Lists
import com.draveno.www.ui.util.set
import com.draveno.www.ui.viewModel.BugReportViewModel

/**
 * The view model is constructed directly rather than through viewModel(), so a sample ID can be
 * set on it before rendering.
 */
@Preview(showBackground = true)
@Composable
fun BugReportPreview() {
    val model = BugReportViewModel()
    // A filled sample ID lets the preview show the copy field with a realistic long value instead
    // of its initial state.
    model.bugReportID.set("12345678ABCDEF-12345678ABCDEF")
    BugReportView(
        backToSettings = {},
        model = model,
    )
}

@Composable
fun BugReportView(
    backToSettings: () -> Unit,
    model: BugReportViewModel = viewModel(),
) {
    val bugReportID by model.bugReportID.collectAsState()
    // Applying innerPadding first keeps the column out from under the header bar, and vertical
    // scrolling keeps long instruction text reachable on small screens.
    Scaffold(
        topBar = { Header(R.string.bug_report_title, onBack = backToSettings) },
    ) { innerPadding ->
        Column(
            Modifier
                .padding(innerPadding)
                .fillMaxWidth()
                .fillMaxHeight()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Lists.MultilineDescription {
                Text(contactText())
            }
            ClipboardValueView(
                value = bugReportID,
                title = stringResource(id = R.string.bug_report_id),
            )
            Lists.InfoItem(
                text = stringResource(id = R.string.bug_report_id_desc),
            )
        }
    }
}

/**
 * Must run inside composition because it reads theme colors and string resources, so the text is
 * rebuilt on each call.
 */
@Composable
fun contactText(): AnnotatedString {
    return buildAnnotatedString {
        withStyle(style = SpanStyle(color = MaterialTheme.colorScheme.getDefaultTextColor())) {
            append(stringResource(id = R.string.bug_report_instructions_prefix))
        }
        // Only this middle segment carries the URL annotation, so tapping the prefix or suffix
        // text opens nothing.
        withLink(
            link = LinkAnnotation.Url(
                "https://www.example-vendor.example/about",
            ),
        ) {
            withStyle(
                style = SpanStyle(
                    color = MaterialTheme.colorScheme.getLink(),
                    textDecoration = TextDecoration.Underline,
                ),
            ) {
                append(stringResource(id = R.string.bug_report_instructions_linktext))
            }
        }
        // The suffix repeats the prefix style, so only the link segment is underlined and colored
        // differently.
        withStyle(style = SpanStyle(color = MaterialTheme.colorScheme.getDefaultTextColor())) {
            append(stringResource(id = R.string.bug_report_instructions_suffix))
        }
    }
}
