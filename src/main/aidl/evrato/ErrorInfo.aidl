package evrato;

parcelable ErrorInfo;
