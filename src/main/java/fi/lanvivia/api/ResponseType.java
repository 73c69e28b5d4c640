package fi.lanvivia.api;

/**
 * Available response types from the MAL API
 */
enum ResponseType {
    JSON ,
    HTML
}
