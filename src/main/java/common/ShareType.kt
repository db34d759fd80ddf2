package common

/** Where a preview screen shares its current item: any app, or WhatsApp. */
enum class ShareType {
    SHARE_TO_ALL,
    SHARE_TO_WHATSAPP,
}
