package evrato;

import evrato.MediaItem;

interface NotifierStub {
    void show(int sessionID, in MediaItem item, String controlKey, String path);

    String getText();

    boolean isEnabled(boolean tag);
}
