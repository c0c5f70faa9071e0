package evrato;

import evrato.Extras;
import evrato.Filter;
import evrato.MediaItem;
import evrato.Metadata;
import evrato.NotifierStub;
import evrato.Options;
import evrato.Playback;
import evrato.PlayerInfo;
import evrato.Queue;
import evrato.QueueItem;
import evrato.Rating;
import evrato.RemoteCallback;
import evrato.UriResolver;

interface SessionView {
    MediaItem getItem();

    int getCallbackCount(int channel);

    RemoteCallback getCallbackAt(int channel, int index);

    PlayerInfo getPlayerInfo();

    RemoteCallback getCallback(int channel);

    NotifierStub getNotifier();

    Filter getFilter();

    Queue getQueue();

    Extras getExtras();

    Rating getRating();

    Options getOptions();

    Playback getPlayback();

    Metadata getMetadata();

    UriResolver getUriResolver();

    int getQueueItemCount();

    QueueItem getQueueItem(int position);
}
