/*
 * Renders the account-security settings screen: a fixed top bar with a back action above a
 * scrolling rounded card of four tappable rows for WeChat login, phone change, password and
 * account cancellation. The screen keeps no state of its own. Every tap becomes an AccountEvent
 * passed to the single onAction callback, so the caller decides what to navigate to or unbind.
 * accountSecurityScreen works out the WeChat row's subtitle and enabled flag from the nullable
 * bound state. It then passes each row's text, icon and callback to accountSecurityRow, which lays
 * out the icon, title, optional subtitle, chevron and inset divider.
 */
package app.action

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dx.show.R
import app.settings.ui.SettingsTopBar
import app.settings.ui.noRippleClickable

/**
 * The caller supplies topPadding and bottomPadding. topPadding sits inside the bar's surface
 * background and bottomPadding is added after the content spacing, so the background colours run
 * into the padded areas while the content stays clear of them.
 */
@Composable
internal fun accountSecurityScreen(
        onAction: (AccountEvent) -> Unit,
        modifier: Modifier =  Modifier,
        weChatBound: Boolean? = null,
        weChatNickname: String? = null,
        weChatEnabled: Boolean = true,
        topPadding: Dp = 0.dp,
        bottomPadding: Dp = 0.dp,
) {
    // The WeChat row is clickable only when weChatEnabled is true and weChatBound is exactly true.
    // An unknown (null) or false bound state disables it, so UnbindWeChatLogin can fire only for a
    // row shown as bound.
    val rowEnabled = weChatEnabled && weChatBound == true
    // The subtitle has three cases. When bound, it is the nickname unless that is null or blank,
    // in which case it falls back to the bound label; for example, a nickname of "  " shows the
    // bound label. When unbound, it shows the unbound label. When null, there is no subtitle at
    // all, and accountSecurityRow leaves out that Text entirely.
    val weChatRowValue = when (weChatBound) {
        true -> weChatNickname
            ?.takeIf { it.isNotBlank() }
            ?: stringResource(R.string.account_security_wechat_bound)
        false -> stringResource(R.string.account_security_wechat_unbound)
        null -> null
    }

    // The outer column fills the screen. The card area below takes weight(1f), so the top bar
    // stays fixed at its natural height and only the card area scrolls.
    Column(
            modifier =
                    modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
    ) {
        // Top bar
        Column(
            modifier =
                Modifier.fillMaxWidth()
                    .background(MaterialTheme.colorScheme.surface)
                    .padding(top = topPadding),
        ) {
            // Pressing back produces no direct navigation here; it only forwards
            // AccountNavigateBack through onAction.
            SettingsTopBar(
                    title =
                            stringResource(
                                    R.string.account_security_title
                            ),
                    onBackClick = { onAction(AccountEvent.AccountNavigateBack) },
            )
        }

        // Scrollable card area
        Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(
                            start = dimensionResource(R.dimen.settings_horizontal_padding),
                            top = dimensionResource(R.dimen.settings_content_spacing),
                            end = dimensionResource(R.dimen.settings_horizontal_padding),
                            bottom = dimensionResource(R.dimen.settings_content_spacing) + bottomPadding,
                        ),
        ) {
            // clip comes before background so the surface colour follows the rounded corners.
            // Swapping the two modifiers would paint square corners.
            Column(
                    modifier =
                            Modifier.fillMaxWidth()
                                    .clip(RoundedCornerShape(dimensionResource(R.dimen.settings_card_corner_radius)))
                                    .background(MaterialTheme.colorScheme.surface),
            ) {
                // This is the only row that passes a subtitle and a computed enabled flag. Its
                // click handler sends UnbindWeChatLogin, which cannot fire while rowEnabled is
                // false.
                accountSecurityRow(
                        title =
                                stringResource(
                                        R.string.account_security_wechat
                                ),
                        subtitle = weChatRowValue,
                        icon = R.drawable.ic_account_wechat,
                        enabled = rowEnabled,
                        showDivider = true,
                        onClick = { onAction(AccountEvent.UnbindWeChatLogin) },
                )
                // This row and the next two rely on the defaults, so they are always enabled and
                // show no subtitle.
                accountSecurityRow(
                        title =
                                stringResource(
                                        R.string.account_security_change_phone
                                ),
                        icon = R.drawable.ic_account_phone,
                        showDivider = true,
                        onClick = { onAction(AccountEvent.OpenChangePhone) },
                )
                accountSecurityRow(
                        title =
                                stringResource(
                                        R.string.account_security_password
                                ),
                        icon = R.drawable.ic_account_password,
                        showDivider = true,
                        onClick = { onAction(AccountEvent.OpenPasswordSettings) },
                )
                // The last row turns its divider off so no line is drawn against the card's
                // rounded bottom edge.
                accountSecurityRow(
                        title =
                                stringResource(
                                        R.string.account_security_cancellation
                                ),
                        icon = R.drawable.ic_account_cancellation,
                        showDivider = false,
                        onClick = { onAction(AccountEvent.OpenAccountCancellation) },
                )
            }
        }
    }
}

/**
 * Draws one fixed-height settings row. The Row handles layout and clicks, and the enclosing Box
 * lets a divider be overlaid without changing the row height.
 */
@Composable
private fun accountSecurityRow(
        title: String,
        @DrawableRes icon: Int,
        onClick: () -> Unit,
        subtitle: String? = null,
        enabled: Boolean = true,
        showDivider: Boolean = true,
) {
    Box(modifier = Modifier.fillMaxWidth()) {
        // The click modifier is applied before padding, so the whole padded width of the row is
        // the tap target. The enabled flag is forwarded, which lets a disabled row ignore taps
        // while it is still drawn the same way.
        Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(dimensionResource(R.dimen.settings_row_height))
                    .noRippleClickable(onClick = onClick, enabled = enabled, role = Role.Button)
                    .padding(horizontal = dimensionResource(R.dimen.settings_horizontal_padding)),
                verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon sits in a box with a fixed width and height, so titles start at the same
            // x-position in every row whatever the drawable's own size.
            Box(
                    modifier =
                            Modifier.size(
                                    width = dimensionResource(R.dimen.settings_row_icon_width),
                                    height = dimensionResource(R.dimen.settings_row_icon_height),
                            ),
                    contentAlignment = Alignment.Center,
            ) {
                Image(
                    painter = painterResource(icon),
                    contentDescription = null,
                )
            }
            Spacer(modifier = Modifier.width(dimensionResource(R.dimen.settings_row_icon_spacing)))
            // The title takes weight(1f). Without a subtitle it fills all the remaining width and
            // pushes the chevron to the end. With a subtitle, the two share that width equally and
            // each is cut with an ellipsis on one line.
            Text(
                    text = title,
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyMedium,
            )
            // When subtitle is null, no Text is emitted, so the title takes the subtitle's share
            // of the width.
            if (subtitle != null) {
                Text(
                        text = subtitle,
                        modifier =
                                Modifier
                                    .weight(1f)
                                    .padding(
                                            start = dimensionResource(R.dimen.settings_row_icon_spacing),
                                            end = dimensionResource(R.dimen.settings_content_spacing),
                                    ),
                        color = MaterialTheme.colorScheme.outline,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        textAlign = TextAlign.End,
                        style = MaterialTheme.typography.bodyMedium,
                )
            }
            // The chevron is drawn in every row, including disabled ones, and has no content
            // description.
            Image(
                painter = painterResource(R.drawable.ic_settings_arrow),
                contentDescription = null,
                modifier =
                    Modifier.size(
                        width = dimensionResource(R.dimen.settings_chevron_width),
                        height = dimensionResource(R.dimen.settings_chevron_height),
                    ),
            )
        }

        // The divider is inset from the start by the horizontal padding plus the icon width plus
        // the icon spacing, the same sum that places the title. The line therefore begins under
        // the title text rather than under the icon. Aligning it to BottomStart inside the Box
        // puts it over the row's bottom edge without adding height.
        if (showDivider) {
            HorizontalDivider(
                modifier =
                    Modifier.align(Alignment.BottomStart).padding(
                            start =
                                dimensionResource(R.dimen.settings_horizontal_padding) +
                                    dimensionResource(R.dimen.settings_row_icon_width) +
                                    dimensionResource(
                                            R.dimen.settings_row_icon_spacing
                                    ),
                    ),
                thickness = dimensionResource(R.dimen.settings_divider_thickness),
                color = colorResource(R.color.settings_divider_color),
            )
        }
    }
}
