package evrato;

parcelable MediaItem;
