/*
 * Supplies user-facing text in ten languages from a fixed table held in memory. Each string sits
 * in a two-dimensional array: a Message constant's ordinal picks the row and a Language constant's
 * ordinal picks the column, so both enums must keep the same order as the table. The active
 * language is one static field. It is filled in when the class is initialized, from the JVM
 * default locale, and setLanguage can replace it at any time. getMessage reads that field on every
 * call, so a change of language applies to every later lookup without rebuilding anything.
 */
package com.nordevel.preplay;

import java.util.Locale;

/**
 * Holds only static members and is used without creating instances. All of its state is the
 * message table plus the currently selected language.
 */
public class NordevelMessage {
    private static final String tag = NordevelMessage.class.getSimpleName();

    /**
     * Each constant's ordinal is the column index into every row of the message table, so en_US
     * reads column 0, zh_CN column 1 and it column 9. Every row holds exactly ten strings, one per
     * constant here. An eleventh constant added without a string in all forty-two rows makes
     * getMessage throw ArrayIndexOutOfBoundsException for that language. Reordering the constants
     * silently returns text in another language.
     */
    public enum Language {
        /**
         * The names must match what Locale.toString() returns character for character, because
         * getDefault looks them up with valueOf. The language-only names (ru, ko, es, de, fr, it)
         * are also selected by the locale's language alone, as for "de_DE".
         */
        en_US, zh_CN, zh_TW, ja_JP, ru, ko, es, de, fr, it
    }

    /**
     * Each constant's ordinal is the row index into the message table: download_page is row 0,
     * error row 8, share row 27, and audio, the last of the forty-two constants, is row 41. Rows
     * are matched only by position, so inserting, removing or reordering a constant shifts every
     * later lookup onto the wrong text unless the table changes the same way. A constant added
     * after audio with no row makes getMessage throw ArrayIndexOutOfBoundsException.
     */
    public enum Message {
        /**
         * Rows 0 to 2 hold navigation prompts, and each text in them is phrased as a question.
         */
        download_page, detail_page, nordevel_page,
        /**
         * Rows 3 to 7. The English text of disconnect is identical to that of network at row 12,
         * so the two states read the same to an English user even though other columns differ.
         */
        finish_preplay, leave_play, finished, disconnect, interrupt,
        /**
         * Error and status texts fill rows 8 to 18. Row 18, timeout, holds a thank-you message
         * rather than an error description.
         */
        error, busy, idle, none, network, unarowsable, wrong_parameters, often, progress, update, timeout,
        /**
         * Rows 19 and 20 end with a trailing space in every column except zh_CN and zh_TW. Text
         * joined directly after them therefore gets a separating space in those eight languages
         * but not in the two Chinese ones.
         */
        game, application,
        /**
         * Rows 21 to 24 hold short progress phrases. Their English texts are lowercase except for
         * loading_data, so any capitalization the caller needs has to happen outside this table.
         */
        preparing, loading_data, starting, about_to_start,
        /**
         * The table rows from share onward carry no index comment. Counting on from share_title at
         * row 25 gives ok 26, share 27, replay 28, add 29, appDetail 30, otherApps 31, download
         * 32, share_content 33, quality 34, high 35, normal 36, low 37, auto 38 and cancel 39.
         */
        share_title, ok, share, replay, add, appDetail, otherApps, download, share_content, quality, high, normal, low, auto, cancel,
        /**
         * detail is row 40 and audio row 41. In the ru, ko, es, de, fr and it columns, the detail
         * row holds the same strings as the appDetail row, so both constants give identical text
         * in those six languages.
         */
        detail, audio
    }

    /**
     * Language information base
     */
    private static String[][] messageArray = new String[][]{
            {
                    // download_page = 0
                    "Go to App Download page?",
                    "前往App下载页面 ?",
                    "前往App下載頁面 ?",
                    "アプリのダウンロードページに移動しますか？",
                    "Перейти к App Download Page ?",
                    "앱 다운로드 페이지 로 이동 ?",
                    "Ir a la página de descarga de aplicaciones ?",
                    "Zum App Download Seite ?",
                    "Aller à l\'App page de téléchargement ?",
                    "Vai alla pagina di download di App ?"
            },
            {
                    // detail_page, = 1
                    "Go to App Detail page?",
                    "前往App细节页面？",
                    "前往App資訊頁面？",
                    "アプリ詳細ページに移動しますか？",
                    "Перейти к App Detail странице?",
                    "응용 프로그램 세부 사항 페이지 로 이동 ?",
                    "Ir a la página Detalle de aplicación ?",
                    "Zum App Detail Seite ?",
                    "Aller à la page Detail App ?",
                    "Vai alla App Detail Page ?"
            },

            {
                    // nordevel_page,  = 2
                    "Go to Nordevel page?",
                    "前往Fiiser首页？",
                    "前往Fiiser首頁？",
                    "Fiiserページに行きますか？",
                    "Перейти к Nordevel странице?",
                    "Nordevel 페이지로 이동 ?",
                    "Ir a Nordevel página?",
                    "Zum Nordevel Seite ?",
                    "Aller à la page Nordevel ?",
                    "Vai alla Nordevel pagina ?"
            },

            {
                    // finish_preplay,  = 3
                    "Preplay service will be finished.",
                    "试玩即将结束。",
                    "試玩將結束。",
                    "サービスが終了します。",
                    "Услуга будет закончена.",
                    "서비스가 종료 됩니다.",
                    "El servicio será terminado.",
                    "Service wird abgeschlossen sein.",
                    "Le service sera terminé .",
                    "Servizio sarà finito ."
            },

            {
                    // leave_play,  = 4
                    "Leave current play?",
                    "离开当前播放？",
                    "離開目前試玩 ?",
                    "現在のゲームを出ますか？",
                    "Оставить текущую игру?",
                    "현재 재생을 남겨?",
                    "¿Dejar la reproducción actual?",
                    "Lassen Sie aktuelle Spiel?",
                    "Quitter le jeu en cours?",
                    "Lascia riproduzione corrente?"
            },

            {
                    // finished,         = 5
                    "Service finished, you can download or play again.",
                    "试玩已结束，您可以下载或再玩一次",
                    "試玩已結束，您可以下載或再玩一次",
                    "サービスは終了しました。ダウンロードしたり、再び再生することができます。",
                    "Обслуживание закончена, вы можете скачать или играть снова.",
                    "서비스를 다운로드하거나 다시 재생할 수 있습니다, 완료했다.",
                    "Servicio terminado, puede descargar o jugar de nuevo.",
                    "Dienst beendet, können Sie herunterladen oder wieder spielen kann.",
                    "Service terminé, vous pouvez télécharger ou jouer à nouveau.",
                    "Servizio terminata, si può scaricare o giocare di nuovo."
            },

            {
                    // disconnect,         = 6
                    "Please check your internet connection and try again.",
                    "连线中断，请确认连线是否正常或稍后再试",
                    "連線中斷，請確認連線是否正常或稍後再試",
                    "接続が正常であることを確認するために、後で再試行するか、してください",
                    "Отключение, попробуйте еще раз, чтобы подтвердить соединение считается нормальным или",
                    "단선 연결이 정상인지 확인하기 위해 나중에 다시 시도하거나하십시오",
                    "Desconexión, por favor, inténtelo de nuevo más tarde para confirmar que la conexión es normal o",
                    "Abschaltung, versuchen Sie es später noch einmal zur Bestätigung die Verbindung normal ist oder",
                    "Déconnexion, se il vous plaît réessayer plus tard pour confirmer la connexion est normale ou",
                    "Disconnessione, si prega di riprovare più tardi per confermare la connessione è normale o"
            },

            {
                    // interrupt,         = 7
                    "Another app is running on other window/tab. Please turn it off and try again.",
                    "重复开启试用，请重新整理",
                    "重複開啟試用， 請重新整理",
                    "オープントライアルを繰り返して、更新してください",
                    "Повторите открытый судебный процесс, обновите",
                    "공개 재판을 반복, 새로 고치십시오",
                    "Prueba repetida abierta, por favor, actualice",
                    "Wiederholen offenen Studie, bitte aktualisieren",
                    "Répétez essai ouvert, se il vous plaît rafraîchir",
                    "Ripetere processo aperto, è inopportuno"
            },

            {
                    // error,         = 8
                    "There is an error in this app. Please try other apps or try again later.",
                    "应用程序执行发生错误！请选择其他应用程序或稍后再试",
                    "此App發生錯誤！ 請選擇其他 App 或稍後再試",
                    "アプリの実行エラーが発生しました！再度確認を行うか、あるいは別のアプリを選択してください",
                    "App ошибка выполнения произошла! Пожалуйста, повторите попытку позже или выбрать другое приложение",
                    "응용 프로그램 실행 오류가 발생했습니다! 나중에 다시 시도하거나 다른 응용 프로그램을 선택하세요",
                    "¡Se produjo un error de ejecución de la App! Por favor, inténtelo de nuevo más tarde o elija otra App",
                    "App Ausführung Fehler aufgetreten! Bitte versuchen Sie es später noch einmal oder wählen Sie eine andere App",
                    "App erreur d\'exécution se est produite! Se il vous plaît réessayer plus tard ou choisissez une autre App",
                    "Errore esecuzione App! Si prega di riprovare più tardi o scegliere un\'altra app"
            },

            {
                    // busy,         = 9
                    "System busy, please try again later.",
                    "目前试玩名额已满，请稍后再试",
                    "目前試玩名額已滿，請稍後再試",
                    "システム忙しい、後でもう一度お試しください",
                    "Система занята, пожалуйста, попробуйте еще раз позже",
                    "시스템 바쁜, 나중에 다시 시도하십시오",
                    "Sistema ocupado, inténtelo de nuevo más tarde",
                    "System belegt, bitte versuchen Sie es später noch einmal",
                    "Système occupé, s\'il vous plaît réessayer plus tard",
                    "Sistema occupato, riprova più tardi"
            },

            {
                    // idle,         = 10
                    "This app has been idle for too long and has expired. Please try again.",
                    "闲置过久，请重新整理",
                    "閒置過久，請重新整理",
                    "あまりにも長い間アイドル状態、更新してください",
                    "Idle слишком долго, обновите",
                    "새로 고치십시오, 너무 오래 유휴",
                    "Inactivo durante demasiado tiempo, por favor, actualice",
                    "Leerlauf zu lange, bitte aktualisieren",
                    "Inactif pendant trop longtemps, se il vous plaît rafraîchir",
                    "Inattivo per troppo tempo, è inopportuno"
            },

            {
                    // none,         = 11
                    "Can't find this app. Please try other apps.",
                    "无法找到这个应用程序，请选择其它应用程序",
                    "無法找到這個 App ，請選擇其它 App",
                    "このアプリを見つけることができません、他のアプリを選択してください",
                    "Не удается найти это приложение, пожалуйста, выберите другое приложение",
                    "이 응용 프로그램을 선택하십시오 다른 응용 프로그램을 찾을 수 없습니다",
                    "No se puede encontrar esta App, elija otra App",
                    "Kann diese App, wählen Sie bitte eine andere App finden",
                    "Impossible de trouver cette appli, se il vous plaît choisir un autre App",
                    "Impossibile trovare questa applicazione, si prega di scegliere un\'altra app"
            },


            {
                    // network,         = 12
                    "Please check your internet connection and try again.",
                    "请检查网路连线是否正常并重新整理",
                    "請檢查網路連線是否正常並重新整理",
                    "ネットワーク接続が正常と再配置さを確認してください",
                    "Пожалуйста, проверьте подключение к сети нормально и переставить",
                    "네트워크 연결이 정상 및 재 배열입니다 확인하세요",
                    "Por favor, compruebe que la conexión de red es normal e inténtelo de nuevo",
                    "Bitte überprüfen Sie die Netzwerkverbindung ist normal und neu geordnet",
                    "Se il vous plaît vérifier la connexion réseau est normal et réarrangé",
                    "Si prega di verificare la connessione di rete è normale e riarrangiati"
            },

            {
                    // unarowsable,         = 13
                    "Not offer this App demo. Please try other apps.",
                    "目前未提供此App 试玩，请选择其他App",
                    "目前未提供此 App 試玩，請選擇其他 App",
                    "このアプリのデモを提供していませ。他のアプリを試してみてください。",
                    "Не предлагать это приложение демо. Пожалуйста, попробуйте другие приложения.",
                    "이 응용 프로그램의 데모를 제공 할 수 없습니다. 다른 애플 리케이션을 시도하십시오.",
                    "No se ofrece la demo de esta App. Por favor, pruebe otras apps.",
                    "Bieten diese App Demo. Bitte versuchen Sie andere Anwendungen.",
                    "Ne pas offrir cette démo App. Se il vous plaît essayer d\'autres applications.",
                    "Non offrire questo demo App. Prova altre applicazioni."
            },

            {
                    // wrong_parameters, = 14
                    "Parameter error",
                    "参数错误",
                    "參數錯誤",
                    "パラメータエラー",
                    "Параметр ошибке",
                    "매개 변수 오류",
                    "error de parámetro",
                    "Parameterfehler",
                    "erreur paramètre",
                    "errore parametro"
            },

            {
                    // often, = 15
                    "Try too many times, please play again later.",
                    "试玩次数过多，请稍后重试",
                    "試玩次數過多，請稍後重試",
                    "あまりにも多くの時間が、後でもう一度再生してくださいしてください。",
                    "Попробуйте слишком много раз, пожалуйста, играть снова позже.",
                    "너무 여러 번, 나중에 다시 재생하십시오보십시오.",
                    "Demasiados intentos, por favor juegue de nuevo más tarde.",
                    "Versuchen Sie, zu viele Male, spielen Sie es später erneut.",
                    "Essayez de trop nombreuses fois, s\'il vous plaît jouent à nouveau plus tard.",
                    "Prova troppe volte, si prega di giocare più tardi."
            },

            {
                    // progress, = 16
                    "Preparing your App data, please be patient.",
                    "正在准备您的应用程序数据，请耐心等候",
                    "正在準備您的App資料，請耐心等候",
                    "アプリデータの準備、しばらくお待ちください",
                    "Подготовка данных App , пожалуйста, будьте терпеливы",
                    "앱 데이터를 준비 , 기다려주십시오",
                    "Preparación de los datos de aplicaciones , por favor, sea paciente",
                    "Vorbereitung Ihrer App -Daten , ist bitte geduldig",
                    "Préparer vos données App , s\'il vous plaît soyez patient",
                    "Preparare i dati App, per favore sii paziente"
            },

            {
                    // update, = 17
                    "System is being updated, please try again later.",
                    "系统正在更新，请稍后再试",
                    "系統正在更新，請稍後再試",
                    "システムが更新中です、暫くもう一度お試しください",
                    "Система обновляется, пожалуйста, попробуйте еще \u200b\u200bраз позже .",
                    "시스템 이 업데이트 되고 , 나중에 다시 시도하십시오.",
                    "El sistema está siendo actualizado , por favor intente de nuevo más tarde .",
                    "System wird aktualisiert , bitte versuchen Sie es später erneut.",
                    "Le système est mis à jour , s\'il vous plaît essayer à nouveau plus tard.",
                    "Sistema è in fase di aggiornamento , si prega di riprovare più tardi ."
            },

            {
                    // timeout, = 18
                    "Thanks for playing.",
                    "亲爱的用户，本次试玩已结束，感谢您的参与。",
                    "親愛的用戶，本次試玩已結束，感謝您的參與。",
                    "お試しが終了しました。ご利用いただき、誠にありがとうございます",
                    "Спасибо играть",
                    "재생 주셔서 감사합니다",
                    "Gracias por jugar",
                    "Vielen Dank, dass, um zu spielen",
                    "Merci à jouer",
                    "Grazie per giocare"
            },

            {
                    // game, = 19
                    "Game ",
                    "游戏",
                    "遊戲",
                    "ゲーム ",
                    "Игра ",
                    "경기 ",
                    "Juego ",
                    "Spiel ",
                    "Jeu ",
                    "gioco "
            },

            {
                    // application, = 20
                    "Application ",
                    "应用程式",
                    "應用程式",
                    "アプリケーション ",
                    "заявка ",
                    "신청 ",
                    "Solicitud ",
                    "Anwendung ",
                    "Application ",
                    "Applicazione "
            },

            {
                    // preparing, = 21
                    "preparing",
                    "准备中",
                    "準備中",
                    "準備中",
                    "подготовки",
                    "준비",
                    "preparando",
                    "Vorbereitung",
                    "en train de préparer",
                    "preparazione"
            },

            {
                    // loading_data, = 22
                    "Loading data",
                    "正在载入资料",
                    "正在載入資料",
                    "データのロード",
                    "Загрузка данных",
                    "데이터로드",
                    "Cargando datos",
                    "Daten werden geladen",
                    "Chargement des données",
                    "Caricamento dati"
            },

            {
                    // starting, = 23
                    "starting",
                    "启动中",
                    "啟動中",
                    "起動中",
                    "начало",
                    "시작",
                    "Comenzando",
                    "Beginnend",
                    "Départ",
                    "A partire"
            },

            {
                    // about_to_start = 24
                    "about to start",
                    "即将开始",
                    "即將開始",
                    "開始しよう",
                    "собирается начать",
                    "시작에 대한",
                    "a punto de comenzar",
                    "kurz vor dem Start",
                    "sur le point de commencer",
                    "per iniziare"
            },


            {
                    // share_title = 25
                    "Nordevel App Search Engine",
                    "飞搜 App 搜寻引擎",
                    "飛搜 App 搜尋引擎",
                    "飛搜アプリ検索エンジン",
                    "Nordevel App поисковая система",
                    "검색 앱 플레이 검색 엔진",
                    "Motor de búsqueda de Apps Nordevel",
                    "Nordevel App Suchmaschine",
                    "Nordevel App moteur de recherche à la mouche App",
                    "Nordevel App motore di ricerca "
            },

            {
                    // ok = 26
                    "Ok",
                    "确定",
                    "確定",
                    "OK",
                    "хОРОШО",
                    "OK",
                    "Ok",
                    "OK",
                    "D\'ACCORD",
                    "OK"
            },

            {
                    // share
                    "Share",
                    "分享",
                    "分享",
                    "共有",
                    "доля",
                    "몫",
                    "compartir",
                    "Aktie",
                    "part",
                    "quota"
            },

            {
                    // replay
                    "Replay",
                    "重玩",
                    "重玩",
                    "リプレイ",
                    "переигровка",
                    "재생",
                    "repetición",
                    "Wiederholung",
                    "rejouer",
                    "replay"
            },

            {
                    // add
                    "Add App",
                    "收藏",
                    "收藏",
                    "アプリを追加",
                    "Добавить приложение",
                    "응용 프로그램 추가",
                    "Añadir app",
                    "Fügen App",
                    "Ajouter app",
                    "aggiungere app"
            },

            {
                    // appDetail
                    "App Details",
                    "APP 资讯",
                    "APP 資訊",
                    "アプリ情報",
                    "информация о приложении",
                    "어플 정보",
                    "Información de la aplicación",
                    "Informationen zur App",
                    "information sur l\'appli",
                    "Informazioni applicazioni"
            },

            {
                    // otherApps
                    "Try other Apps",
                    "試試其他相關 App",
                    "試試其他相關 App",
                    "その他の関連アプリを試してみてください",
                    "Попробуйте другие связанные с Apps",
                    "기타 관련 앱을보십시오",
                    "Pruebe otras Apps relacionadas",
                    "Versuchen Sie, andere verwandte Apps",
                    "Essayez autre Apps connexes",
                    "Provare altri relativi Apps"
            },

            {
                    // download,
                    "Download",
                    "立即下载",
                    "立即下載",
                    "ダウンロード",
                    "скачать",
                    "다운로드",
                    "descargar",
                    "Herunterladen",
                    "télécharger",
                    "Scarica"
            },

            {
                    // share_content,
                    "Just try run this app before downloading!",
                    "免下載直接試用，進入前所未有新體驗！",
                    "免下載直接試用，進入前所未有新體驗！",
                    "ただダウンロードする前にこのアプリを実行してみてください！",
                    "Просто попробуйте запустить это приложение перед загрузкой!",
                    "그냥 다운로드하기 전에이 응용 프로그램을 실행하려고!",
                    "¡Solo pruebe esta aplicación antes de descargarla!",
                    "Probieren Sie diese app laufen vor dem Download!",
                    "Juste essayer exécuter cette application avant de la télécharger!",
                    "Basta provare eseguire questa applicazione prima di scaricare!"
            },

            {
                    // quality
                    "Stream quality",
                    "选择画质",
                    "選擇畫質",
                    "ストリーム品質",
                    "качество поток",
                    "스트림 품질",
                    "la calidad de la transmisión",
                    "Streamqualität",
                    "la qualité des cours d\'eau",
                    "qualità del flusso"
            },

            {
                    // high
                    "High",
                    "高",
                    "高",
                    "高",
                    "высокое",
                    "높은",
                    "alta",
                    "hohe",
                    "haute",
                    "alta"
            },

            {
                    // normal
                    "Normal",
                    "中",
                    "中",
                    "通常",
                    "нормальный",
                    "일반",
                    "normal,",
                    "normale",
                    "normale",
                    "normale"
            },

            {
                    // low
                    "Low",
                    "低",
                    "低",
                    "低",
                    "низкое",
                    "낮은",
                    "baja",
                    "niedrige",
                    "basse",
                    "bassa"
            },

            {
                    // auto
                    "Auto",
                    "自动",
                    "自動",
                    "自動",
                    "автоматическая",
                    "오토매틱",
                    "Automático",
                    "automatisch",
                    "Automatique",
                    "Automatico"
            },

            {
                    // cancel
                    "Cancel",
                    "取消",
                    "取消",
                    "キャンセル",
                    "отменить",
                    "취소",
                    "cancelar",
                    "stornieren",
                    "annuler",
                    "cancellare"
            },

            {
                    // detail
                    "Detail",
                    "细节",
                    "資訊",
                    "情報",
                    "информация о приложении",
                    "어플 정보",
                    "Información de la aplicación",
                    "Informationen zur App",
                    "information sur l\'appli",
                    "Informazioni applicazioni"
            },

            {
                    // audio
                    "Audio",
                    "声音",
                    "聲音",
                    "オーディオ",
                    "аудио",
                    "오디오",
                    "Audio",
                    "Audio",
                    "Audio",
                    "Audio"

            },

    };

    /**
     * Replaces the language used by all later getMessage calls throughout the JVM, because the
     * field is static and shared. A null argument is accepted here but makes every following
     * getMessage call throw NullPointerException when it reads language.ordinal(). The choice is
     * kept only in memory, so each fresh initialization of the class starts again from the locale.
     */
    public static void setLanguage(Language language) {
        NordevelMessage.language = language;
    }

    /**
     * Set once, during class initialization. Static initializers run in source order, so this runs
     * after messageArray is built; getDefault never touches the table, so that order does not
     * affect it. The field is never null unless setLanguage(null) is called, because getDefault
     * always returns a constant.
     */
    private static Language language = getDefault();

    /**
     * Picks the starting language from the JVM default locale. The lookup first needs an exact,
     * case-sensitive match of the whole Locale.toString() value, then of its language alone. For
     * example, "zh_TW" selects zh_TW, "ja_JP" selects ja_JP and "de_DE" selects de, but "en_GB"
     * or "pt_BR" match no constant and fall back to en_US.
     */
    private static Language getDefault() {
        // The null start value never reaches the return. valueOf either yields a constant or
        // throws, and the catch branch assigns en_US before searching further.
        Language lan = null;
        try {
            // Locale.toString joins language, country and variant with underscores and appends any
            // script or extension after them. A plain Japanese-Japan locale therefore matches
            // whole, while a Chinese locale carrying a script yields a longer string, and valueOf
            // throws IllegalArgumentException here.
            lan = Language.valueOf(Locale.getDefault().toString());
        } catch (Exception e) {
            // The stack trace is printed on every start under a locale that is not matched whole.
            // This is expected and only means the language alone, or else English, is taken.
            e.printStackTrace();
            // English is assigned first so that it stays the result when the language code equals
            // no constant. zh_CN and zh_TW are the only Chinese names, so a Chinese locale whose
            // full string did not match ends up in English: the bare code "zh" equals no constant.
            lan = Language.en_US;
            // The names en_US, zh_CN, zh_TW and ja_JP contain an underscore, so a bare language
            // code can never equal them. A locale holding only "ja" therefore gets English, not
            // ja_JP. Names are unique, so at most one constant matches and the loop's result does
            // not depend on iteration order.
            for (Language named : Language.values()) {
                if (named.name().equals(Locale.getDefault().getLanguage())) lan = named;
            }
        }
        return lan;
    }


    /**
     * Looks up text by two ordinals with no fallback: the message gives the row and the current
     * language gives the column. For example, busy (ordinal 9) under de (ordinal 7) reads
     * messageArray[9][7], the German busy text. A null message, or a null language after
     * setLanguage(null), throws NullPointerException. The string returned is the table's own
     * immutable instance, so callers cannot alter the table through it.
     */
    public static String getMessage(Message m) {
        return messageArray[m.ordinal()][language.ordinal()];
    }


}
