/*
 * Time arithmetic for timefencing in epoch milliseconds: time left until park end, that minus
 * walking time, and that minus a five-minute buffer. E.g. end in 30 min, walk 10 min: 30, 20 and
 * 15 min.
 */
package de.zalsarix.parknow.service.timefencing;

import java.util.Date;

public class Timefencing {

    public static final long TIME_BUFFER = 5 * 60 * 1000;

    public static Long getRemainingParkTime(Long parkTimeEnd) {
        Long currentTime = new Date().getTime();
        return parkTimeEnd - currentTime;
    }

    public static Long getRemainingTimeBeforeHeadingBack(Long parkTimeEnd, Long walkingTime) {
        Long remainingParkTime = Timefencing.getRemainingParkTime(parkTimeEnd);
        return remainingParkTime - walkingTime;
    }

    public static Long getRemainingShoppingTime(Long parkTimeEnd, Long walkingTime) {
        Long remainingTimeBeforeHeadingBack = Timefencing.getRemainingTimeBeforeHeadingBack(parkTimeEnd, walkingTime);
        return remainingTimeBeforeHeadingBack - TIME_BUFFER;
    }
}
