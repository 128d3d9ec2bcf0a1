package com.google.android.exoplayer2.tvonlineplus.leanback.model

/**
 * Cards of the TV profile row, shown by PerfilPresenter: the profile card and "Buscador".
 */
class DataModel {
    class Result {
        class Detail(val title: String = "")
    }
}
