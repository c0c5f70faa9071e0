package evrato;

import evrato.MediaItem;

interface Filter {
    boolean canStart(in MediaItem item);

    boolean canPause(in MediaItem item);

    boolean canDelete(in MediaItem item);
}
