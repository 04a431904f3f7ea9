package raldalor.util

import org.json.JSONException

import kotlin.reflect.KClass

/**
 * 例外が発生するクラスや関数に付与するアノテーション
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class Throws(
    val value: KClass<JSONException> // 発生する例外のクラス
)
