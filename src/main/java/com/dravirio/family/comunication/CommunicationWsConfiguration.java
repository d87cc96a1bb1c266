/*
 * Central table of the backend's endpoint paths, request and response field names, and fixed
 * values, all held as string constants. Each request task builds its address by joining
 * WSDirUrlBase with one of the relative paths, after passing the path through String.format when
 * it carries %s placeholders. Those placeholders are filled strictly in argument order. The
 * field-name constants hold key names for request and reply data; the version-check task, for
 * example, reads its JSON reply by the keys defined here. Apart from the base URL, which is read
 * once from a system property, every value is a compile-time constant.
 */
package com.dravirio.family.comunication;

public class CommunicationWsConfiguration {

    /**
     * Resolved once when the class initialises: the system property family.backend.url wins,
     * otherwise the built-in default is used. The default ends in a slash and callers append
     * relative paths with no separator, so an override needs a trailing slash too; without it the
     * host part would run straight into "authenticate/login".
     */
    static final String WSDirUrlBase = System.getProperty("family.backend.url", "https://api.schoolapp.example/schoolapp/api/v1.0/");
    /**
     * The only public constant here, so code outside this package can reach it. It holds the same
     * app identifier that is written literally into the carrousel and version-check paths and into
     * WSCheckAppVersionFieldAppValue.
     */
    public static final String WSLoadCarrouseFieldAppValue = "APP_PADRES";
    /**
     * A separate base with no versioned API segment and no trailing slash, so anything appended to
     * it must bring its own leading slash.
     */
    static final String WSDirUrlBasePDF = "https://api.schoolapp.example/schoolapp";

    /**
     * Authentication paths take no placeholders and are appended to WSDirUrlBase as they are.
     */
    static final String WSLoginUrl = "authenticate/login";
    static final String WSLogoutUrl = "authenticate/logout";
    static final String WSRefreshUrl = "authenticate/refresh";
    static final String WSLoginInputFieldEmail = "email";
    static final String WSLoginInputFieldToken = "token";
    static final String WSLoginInputFieldLang = "lang";
    static final String WSLoginInputFieldSignature = "signature";
    /**
     * Keys of the login reply; the short values must match the server's JSON names exactly, since
     * org.json key lookups are case-sensitive.
     */
    static final String WSLoginOutputOutputFieldCode = "c";
    static final String WSLoginOutputOutputFieldIdEmployee = "i";
    static final String WSLoginOutputOutputFieldToken = "t";
    static final String WSLoginOutputOutputFieldYearCourse = "y";
    static final String WSLoginOutputOutputFieldFullNameEmployed = "fullname";
    static final String WSLoginOutputOutputFieldNameEmployed = "name";
    static final String WSLoginOutputOutputFieldSurname1Employed = "surname1";
    static final String WSLoginOutputOutputFieldSurname2Employed = "surname2";
    static final String WSLogoutInputFieldToken = "token";
    static final String WSRefreshInputFieldToken = "token";

    static final String WSValidatePinUrl = "familia/validatePin";
    static final String WSValidatePinInputFieldPin = "pin";
    static final String WSValidatePinInputFieldFamilyCode = "codigoFamilia";

    static final String WSRegisterDeviceUrl = "device/register";
    static final String WSRegisterDeviceInputFieldPushId = "pushId";
    static final String WSRegisterDeviceInputFieldDeviceOs = "deviceOs";
    static final String WSRegisterDeviceInputFieldDeviceModel = "deviceModel";
    static final String WSRegisterDeviceInputFieldDeviceVersionOs = "deviceVersionOs";
    static final String WSRegisterDeviceInputFieldAppVersion = "appVersion";
    static final String WSRegisterDeviceInputFieldApp = "app";
    static final String WSRegisterDeviceInputFieldDeviceType = "deviceType";
    static final String WSRegisterDeviceInputFieldDeviceUUID = "deviceUUID";

    static final String WSLoadNotificationsUrl = "notificaciones/familia/inbox";

    /**
     * Three placeholders filled strictly by position with String.format, which throws
     * MissingFormatArgumentException when given fewer arguments and ignores any extra ones.
     */
    static final String WSUpdateObservationsUrl = "ruta/%s/alumnos/%s/%s/observacionesFam";
    static final String WSUpdateObservationsInputFieldIdRoute = "idRoute";
    static final String WSUpdateObservationsInputFieldIdStudent = "idAlumno";
    static final String WSUpdateObservationsInputFieldDate = "fxCambio";
    static final String WSUpdateObservationsInputFieldObservations = "observaciones";

    /**
     * Trace: formatting with year code "Y1" and family "F1" gives "alumno/Y1/F1/alumnos", which is
     * then appended to WSDirUrlBase.
     */
    static final String WSLoadStudentFamilyByYearUrl = "alumno/%s/%s/alumnos"; //takes two parameter(yearCode and familyCode)
    static final String WSLoadStudentFamilyInputFieldFamilyCode = "codFamilia";
    static final String WSLoadStudentFamilyInputFieldFamilyYear = "year";

    static final String WSLoadRouteByIdCenterUrl = "ruta/%s/%s";
    static final String WSLoadRutaInputFieldIdCenter = "idCenter";
    static final String WSLoadRutaInputFieldIdRoute = "idRoute";
    static final String WSLoadRutaInputFieldTurn = "turn";

    /**
     * By its own comment the centre comes first and the route second, the reverse of the field
     * constants listed under it, so order arguments by the path, not by the fields.
     */
    static final String WSLoadStopsUrl = "ruta/%s/%s/paradas"; //takes two parameter (idCenter, idRoute)
    static final String WSLoadStopsInputFieldIdRoute = "idRoute";
    static final String WSLoadStopsInputFieldIdCenter = "idCenter";

    static final String WSLoadRouteUrl = "ruta/%s";

    /**
     * Example: route "R7" and timestamp "123" format to "ruta/R7/geolocation/123".
     */
    static final String WSLoadGeolocationRouteUrl = "ruta/%s/geolocation/%s"; //takes params idRoute, timestamp
    static final String WSLoadGeolocationRouteInputFieldIdRoute = "idRoute";
    static final String WSLoadGeolocationRouteInputFieldTimestamp = "timestamp";

    static final String WSLoadLastStatusUrl = "ruta/%s/status/%s"; //takes param idRoute, timestamp
    static final String WSLoadLastStatusInputFieldIdRoute = "idRoute";
    static final String WSLoadLastStatusInputFieldTimestamp = "timestamp";

    static final String WSRequestRouteAbsenceUrl = "ruta/bajaAlumnoRutaByFamilia";
    static final String WSRequestRouteAbsenceInputFieldTypeRoute = "tipoRuta";
    static final String WSRequestRouteAbsenceInputFieldIdStudent = "idAlumno";
    static final String WSRequestRouteAbsenceInputFieldDateAbsenceFrom = "fxFrom";
    static final String WSRequestRouteAbsenceInputFieldDateAbsenceTo = "fxTo";

    static final String WSRequestRouteChangeUrl = "ruta/solCambioRutaTemporalFam";
    static final String WSRequestRouteChangeInputFieldIdCenter = "idCentro";
    static final String WSRequestRouteChangeInputFieldIdRoute = "idRuta";
    static final String WSRequestRouteChangeInputFieldIdStudent = "idAlumno";
    static final String WSRequestRouteChangeInputFieldIdFamilyCode = "codigoFamilia";
    static final String WSRequestRouteChangeInputFieldIdTutor = "idTutor";
    static final String WSRequestRouteChangeInputFieldTypeRoute = "tipoRuta";
    static final String WSRequestRouteChangeInputFieldIdStop = "idParada";
    static final String WSRequestRouteChangeInputFieldDateChangeFrom = "fxFrom";
    static final String WSRequestRouteChangeInputFieldDateChangeTo = "fxTo";
    static final String WSRequestRouteChangeInputFieldObservations = "observaciones";

    /**
     * Family code first, then timestamp; both become raw path segments, so a value containing a
     * slash would add extra segments.
     */
    static final String WSLoadRoutesFamilyUrl = "ruta/familia/%s/%s";//takes two params familyId and timestamp
    static final String WSLoadRoutesFamilyInputFieldCodeFamily = "codeFamily";
    static final String WSLoadRoutesFamilyInputFieldTimestamp = "timestamp";

    static final String WSLoadCurrentYearUrl = "settings/year/current";
    /**
     * Key under which the current-year reply carries the year code; the filter path below takes a
     * year as its single placeholder.
     */
    static final String WSLoadCurrentYearOutputFieldYearCode = "year";

    static final String WSLoadFilterYearUrl = "settings/year/filter/%s";//takes param year (string)
    static final String WSLoadFilterYearInputFieldYearCode = "year";
    static final String WSLoadFilterYearOutputFieldStart = "start";
    static final String WSLoadFilterYearOutputFieldEnd = "end";

    static final String WSLoadHistoryYearsUrl = "settings/year/history";

    /**
     * WSMenuUrl and WSMenuRangeDateUrl share the "menu/" prefix and differ only in segment count:
     * two for centre plus timestamp, three for centre plus a date range. Passing three arguments
     * to the two-segment form silently drops the third, while two arguments to the three-segment
     * form throw.
     */
    static final String WSMenuUrl = "menu/%s/%s";//takes params idCenter, timestamp
    static final String WSMenuInputFieldIdCenter = "idCenter";
    static final String WSMenuInputFieldTimestamp = "timestamp";


    static final String WSMenuRangeDateUrl = "menu/%s/%s/%s";//takes params idCenter, initFx, endFx
    static final String WSMenuRangeDateInputFieldIdCenter = "idCenter";
    static final String WSMenuRangeDateInputFieldInitialDate = "initFx";
    static final String WSMenuRangeDateInputFieldEndDate = "endFx";

    /**
     * Month and year are separate segments after the centre; the extra "files" segment keeps this
     * path apart from the two menu forms above.
     */
    static final String WSMenuFileUrl = "menu/files/%s/%s/%s";//takes params idCenter, month, year
    static final String WSMenuFileInputFieldIdCenter = "idCenter";
    static final String WSMenuFileInputFieldMonth = "month";
    static final String WSMenuFileInputFieldYear = "year";

    static final String WSLoadSubjectsUrl = "alumno/%s/materias";
    static final String WSLoadSubjectsInputFieldFamilyCode = "codigoFamilia";

    static final String WSLoadCalendarTypeUrl = "alumno/scheduleCalendar/%s";//takes param familyCode
    static final String WSLoadCalendarTypeInputFieldFamilyCode = "codigoFamilia";

    /**
     * Four placeholders in the order schedule, family, start, end; for example S1, F1, a and b
     * give "alumno/scheduleCalendar/S1/familia/F1/events/a/b".
     */
    static final String WSLoadCalendarEventUrl = "alumno/scheduleCalendar/%s/familia/%s/events/%s/%s";//takes params idSchedule,familyCode,fxInit,fxEnd
    static final String WSLoadCalendarEventInputFieldIdSchedule = "idSchedule";
    static final String WSLoadCalendarEventInputFieldFamilyCode = "codigoFamilia";
    static final String WSLoadCalendarEventInputFieldFxInit = "fxInit";
    static final String WSLoadCalendarEventInputFieldFxEnd = "fxEnd";

    static final String WSLoadActivityDiaryUrl = "alumno/kinderclose/alumnos/%s/%s";//takes params idStudent,day

    static final String WSLoadIncidenceUrl = "incidencia/%s/%s/familia";
    static final String WSLoadIncidenceInputFieldFamilyCode = "codigoFamilia";
    static final String WSLoadIncidenceInputFieldIdIncidence = "idIncidence";

    static final String WSNotificationMarkReadUrl = "notificaciones/%s/read"; //takes param idNotification
    static final String WSNotificationMarkReadInputFieldWSIdNotificacionesInbox = "idNotificacionesInbox";

    static final String WSPollIncidenceUrl = "incidencia/%s/encuestaRealizadaPorFamilia";//takes param idIncidence
    static final String WSPollIncidenceInputFieldIdIncidence = "idIncidencia";
    static final String WSPollIncidenceInputFieldNoResponse = "familiaNoQuiereContestarEncuesta";
    static final String WSPollIncidenceInputFieldSatisfaction = "satisfacionFamilia";
    static final String WSPollIncidenceInputFieldFamilyCode = "codigoFamilia";
    static final String WSPollIncidenceInputFieldCommentary = "comentariosEncuestaFamilia";

    /**
     * Only centre and version are placeholders; the trailing app identifier is fixed in the path
     * itself.
     */
    static final String WSLoadCarrouselUrl = "carrosel/%s/imgapp/%s/APP_PADRES";
    static final String WSLoadCarrouselInputFieldIdCenter = "idCenter";
    static final String WSLoadCarrouselInputFieldVersion = "ver";

    /**
     * WsCheckAppVersionAsyncTask fills the single placeholder with the installed versionName, so
     * version "1.0" yields "settings/vers/APP_PADRES/1.0/ANDROID".
     */
    static final String WSCheckAppVersionUrl = "settings/vers/APP_PADRES/%s/ANDROID";//takes param app version APP_PADRES/1.0/ANDROID
    static final String WSCheckAppVersionFieldUrl = "u";
    static final String WSCheckAppVersionFieldVersion = "v";
    /**
     * Key of the reply field that is compared, ignoring case, against the three values below.
     * WsCheckAppVersionAsyncTask turns the match into its isUpdate and isMandatory flags.
     */
    static final String WSCheckAppVersionFieldUpdate = "s";
    static final String WSCheckAppVersionFieldUpdateNoneValue = "NA";
    static final String WSCheckAppVersionFieldUpdateOptionalValue = "OP";
    static final String WSCheckAppVersionFieldUpdateMandatoryValue = "MA";
    static final String WSCheckAppVersionFieldAppValue = "APP_PADRES";
    static final String WSCheckAppVersionFieldDeviceOsValueAndroid = "ANDROID";

    static final String WSLoadRutaInputFieldTurnValueMorning = "DIURNA";
    static final String WSLoadRutaInputFieldTurnValueAfternoon = "TARDE";

    static final String WSNotifyAbsenceUrl = "alumno/ausenciaByDates";
    static final String WSNotifyAbsenceInputFieldIdStudent = "idAlumno";
    static final String WSNotifyAbsenceInputFieldReason = "motivo";
    static final String WSNotifyAbsenceInputFieldDateFrom = "fxFrom";
    static final String WSNotifyAbsenceInputFieldDateTo = "fxTo";
    static final String WSNotifyAbsenceInputFieldTitle = "titulo";

    static final String WSLoadHistoryAbsenceUrl = "alumno/%s/ausencia";
    static final String WSLoadHistoryAbsenceInputFieldIdStudent = "idStudent";

    /**
     * Student id first, absence id second; WsDeleteAbsenceAsyncTask supplies them from its
     * params[1] and params[2] and sends the result as a DELETE.
     */
    static final String WSDeleteAbsenceUrl = "alumno/%s/ausencia/%s";//takes idStudent and idAbsence
    static final String WSDeleteAbsenceInputFieldIdStudent = "idStudent";
    static final String WSDeleteAbsenceInputFieldIdAbsence = "idAbsence";

    /**
     * WsAcceptTutorialAsyncTask fills this with its params[1] and posts to it with no body.
     */
    static final String WSAcceptTutorialUrl = "alumno/tutoria/aceptar/%s";//takes one argument id tutoria;
    static final String WSAcceptTutorialInputFieldIdTutoria = "idTutoria";

    static final String WSLoadTutorialsHistoricByFamilyByYearUrl = "alumno/tutoria/familia/%s/%s/%s/historial"; //take three parameters year code,familyCode,idStudent

    static final String WSLoadTutorialsTrimesterByFamilyUrl = "alumno/tutoria/familia/%s/%s/trimActual"; //take two parameters familycode, and idStudent

    static final String WSLoadTutorialsAvailableUrl = "alumno/tutoria/%s/horario"; // take one parameter idTutor
    static final String WSLoadTutorialsAvailableInputFieldIdTutoria = "idTUtor";

    static final String WSRejectTutorialUrl = "/alumno/tutoria/rechazar/%s";//takes one argument id tutoria
    static final String WSRejectTutorialInputFieldIdTutoria = "idTutoria";

    static final String WSRequestTutorialsUrl = "alumno/tutoria/solicitud"; //takes no parameters
    static final String WSUpdateTutorialUrl = "/alumno/tutoria/update";//takes no parameters
    /**
     * WsCancelTutorialAsyncTask formats this with its params[1] and posts to it with no body.
     */
    static final String WSCancelTutorialUrl = "/alumno/tutoria/cancelar/%s";//takes one argument id tutoria;
    static final String WSCancelTutorialInputFieldIdTutoria = "idTutoria";

    static final String WSLoadTutorialsByFamilyAndStateUrl = "alumno/tutoria/familia/%s/%s"; //takes two parameters codeFamily, ActivityState

    static final String WSPollTutorialUrl = "/alumno/tutoria/encuesta"; //takes no parameters
}
