// Stand-in for Google Nearby Messages' MessagesOptions (com.google.android.gms:play-services-nearby),
// which no registry serves here: the options a Messages API client is made with; none are set.
package com.google.android.gms.nearby.messages;

import com.google.android.gms.common.api.Api;

public final class MessagesOptions implements Api.ApiOptions.Optional {
}
